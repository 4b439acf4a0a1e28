/*
 * A subcategory tied to its parent category, storing the topics of each request id page by page.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SousCategorie implements Serializable {
    private String id;
    private String titre;
    private String urlApi;
    private Categorie parentCategorie;
    // sujets par requête puis par page
    private HashMap<String, Pages<Sujet>> sujets = new HashMap<>();

    public SousCategorie(Categorie parent, JSONObject json) {
        parentCategorie = parent;
        id = json.optString("id");
        titre = json.optString("title");
        urlApi = json.optString("url");
    }

    public String getId() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrlApi() {
        return urlApi;
    }

    public Categorie getParentCategorie() {
        return parentCategorie;
    }

    public List<Sujet> getListSujets(String idRequest, int page) {
        // Null for an unknown request key or for a page that has not been loaded yet.
        return sujets.get(idRequest) == null ? null : sujets.get(idRequest).get(page);
    }

    public void updateFromJSONSousCategories(String idRequest, int page, JSONObject json) throws JSONException {
        // Each parsed topic gets this subcategory as its parent.
        List<Sujet> liste = Sujet.parseList(json, this);
        // The first page for a key creates its Pages map; a page stored again under the same key
        // replaces the earlier one.
        if (sujets.get(idRequest) == null) sujets.put(idRequest, new Pages<Sujet>());
        sujets.get(idRequest).put(page, liste);
    }
}
