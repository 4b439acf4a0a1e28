/*
 * A forum category linked to its parent forum; its subcategories are loaded separately from a
 * {"resources": [...]} response.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categorie implements Serializable {
    private String id;
    private String titre;
    private String url;
    private Forum parentForum;
    /**
     * Empty until updateFromJSONSousCategories runs.
     */
    private List<SousCategorie> listSousCategories = new ArrayList<>();

    public Categorie(Forum parent, JSONObject json) {
        parentForum = parent;
        id = json.optString("id");
        titre = json.optString("title");
        url = json.optString("url");
    }

    public String getId() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrl() {
        return url;
    }

    public Forum getParentForum() {
        return parentForum;
    }

    public List<SousCategorie> getListSousCategories() {
        return listSousCategories;
    }

    public void updateFromJSONSousCategories(Context context, JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("resources");
        // The new list is built completely before it is assigned, so a JSONException partway
        // through keeps the previous subcategories; each new subcategory gets this category as its
        // parent.
        List<SousCategorie> sousCategories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            sousCategories.add(new SousCategorie(this, array.getJSONObject(i)));
        }
        listSousCategories = sousCategories;
    }
}
