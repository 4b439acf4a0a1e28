/*
 * A member's photo album, built either from a title and owner alone or from a JSON album entry.
 * Its photo list starts empty and is filled later through setListePhotos.
 */
package com.ldf.forummodule.dao;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.manager.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Album photo d'un membre ; son adresse garde __USER__, remplacé au chargement
 */
public class AlbumPhoto implements Serializable {
    private String titre;
    private String pseudo;
    private String url;
    /**
     * Stays true both for albums built from a title and when the JSON has no "accessible" key.
     */
    private boolean accessible = true;
    private int totalCount;
    private List<Photo> listePhotos = new ArrayList<>();

    public AlbumPhoto(String titre, String pseudo) {
        this.titre = titre;
        this.pseudo = pseudo;
    }

    public AlbumPhoto(JSONObject json, String pseudo) {
        this(json.optString("title"), pseudo);
        // The address is the club API root followed by the photo-list method, with its
        // __CATEGORYID__ placeholder replaced by the album "id" from the JSON.
        url = Config.URL_WS_CLUB + UserManager.METHOD_GET_LIST_PHOTOS.replace("__CATEGORYID__", json.optString("id"));
        accessible = json.optBoolean("accessible", true);
        totalCount = json.optInt("nb_photos");
    }

    public String getTitre() {
        return titre;
    }

    public String getPseudo() {
        return pseudo;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Photo> getListePhotos() {
        return listePhotos;
    }

    public void setListePhotos(List<Photo> listePhotos) {
        this.listePhotos = listePhotos;
    }
}
