package com.ldf.clubandroid.dao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Une entrée du menu : lien, titre, icônes allumée et éteinte (nom de drawable ou url http),
 * période d'affichage (secondes, 0 = sans fin) et version minimale de l'application
 */
public class HideMenuItem {

    private String url;
    private String title;
    private String iconOn;
    private String iconOff;
    private Date date_debut;
    private Date date_fin;
    private int version;

    public HideMenuItem(JSONObject json) throws JSONException {
        url = json.getString("url");
        title = json.optString("title");
        iconOn = json.optString("icon_on");
        iconOff = json.optString("icon_off");
        // Seconds times 1000 gives milliseconds, e.g. 60 -> 60000; a missing field gives 0.
        date_debut = new Date(json.optLong("date_debut", 0) * 1000);
        date_fin = new Date(json.optLong("date_fin", 0) * 1000);
        // 0 when absent.
        version = json.optInt("version", 0);
    }

    /**
     * Nom du fichier de l'icône : le nom du drawable, ou la fin de l'url
     */
    private static String getImgName(String icone) {
        // "a/b/c.png" gives "c.png"; without a '/', lastIndexOf is -1 and the whole string is
        // kept, so an empty icon gives an empty name.
        return icone.substring(icone.lastIndexOf('/') + 1);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIconOn() {
        return iconOn;
    }

    public String getIconOff() {
        return iconOff;
    }

    public String getImgNameOn() {
        return getImgName(iconOn);
    }

    public String getImgNameOff() {
        return getImgName(iconOff);
    }

    public Date getDate_debut() {
        return date_debut;
    }

    public Date getDate_fin() {
        return date_fin;
    }

    public int getVersion() {
        return version;
    }
}
