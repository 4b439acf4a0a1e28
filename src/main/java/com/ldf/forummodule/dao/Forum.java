/*
 * A forum holding its categories and, for each request id and page, the topics of its flags. The
 * category list is replaced as a whole by updateFromJSONForum. Flag topics are stored page by page
 * under a request key chosen by the caller.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forum implements Serializable {

    /**
     * Données reçues que le module ne sait pas lire
     */
    public static class UnsupportedOptionsException extends Exception {
        public UnsupportedOptionsException(String message) {
            super(message);
        }
    }

    private String id;
    private String titre;
    private String urlAPI;
    private List<Categorie> listCategories = new ArrayList<>();
    // sujets des drapeaux de ce forum, par requête puis par page
    private HashMap<String, Pages<Sujet>> drapeaux = new HashMap<>();

    public Forum(JSONObject json) {
        id = json.optString("id");
        titre = json.optString("title");
        urlAPI = json.optString("url");
    }

    public String getId() {
        return id;
    }

    public String getIdForum() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrlAPI() {
        return urlAPI;
    }

    public List<Categorie> getListCategories() {
        return listCategories;
    }

    public void updateFromJSONForum(Context context, JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("resources");
        List<Categorie> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            categories.add(new Categorie(this, array.getJSONObject(i)));
        }
        // Assigned only after every entry has been parsed, so a JSONException keeps the previous
        // categories.
        listCategories = categories;
    }

    public void updateFromJSONDrapeaux(Context context, String idRequest, int page, JSONObject json) throws JSONException {
        // Topics read from flags get a null parent subcategory.
        List<Sujet> sujets = Sujet.parseList(json, null);
        // The first page stored for a request key creates its Pages map; later pages for the same
        // key are added to it, and a page that is already present is replaced.
        if (drapeaux.get(idRequest) == null) drapeaux.put(idRequest, new Pages<Sujet>());
        drapeaux.get(idRequest).put(page, sujets);
    }

    public List<Sujet> getListSujets(String idRequest, int page) {
        // Returns null both for an unknown request key and for a page that has not been loaded
        // yet.
        return drapeaux.get(idRequest) == null ? null : drapeaux.get(idRequest).get(page);
    }
}
