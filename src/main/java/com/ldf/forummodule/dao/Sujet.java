/*
 * A forum topic read from JSON, with its messages kept per page as sets ordered by id. Lists of
 * topics go through parseList, which builds one Sujet per resource entry with the given parent.
 * updateFromJSONSujet then fills one page of messages: it either replaces the page or, for cached
 * data, fills it only when it is still missing or empty.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sujet implements Serializable {
    private int id;
    private String titre;
    private String urlAPI;
    private String urlWeb;
    /**
     * Null for topics read from flags, because parseList receives no subcategory there.
     */
    private SousCategorie parentSousCategorie;
    private TreeMap<Integer, SortedSet<MessageSujet>> messages = new TreeMap<>();

    public Sujet(SousCategorie parent, JSONObject json) {
        parentSousCategorie = parent;
        id = json.optInt("id");
        titre = json.optString("title");
        urlAPI = json.optString("url");
        urlWeb = json.optString("web_url");
    }

    // sujets d'une liste {"resources": [...]}, parent null hors sous-catégorie (drapeaux)
    static List<Sujet> parseList(JSONObject json, SousCategorie parent) throws JSONException {
        JSONArray array = json.getJSONArray("resources");
        List<Sujet> sujets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            sujets.add(new Sujet(parent, array.getJSONObject(i)));
        }
        return sujets;
    }

    public int getId() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrlAPI() {
        return urlAPI;
    }

    // page web du sujet
    public String getUrlWeb() {
        return urlWeb;
    }

    public SousCategorie getParentSousCategorie() {
        return parentSousCategorie;
    }

    public SortedSet<MessageSujet> getListMessages(int page) {
        // Null until that page has been stored.
        return messages.get(page);
    }

    /**
     * remplacer = false (données du cache) : une page déjà en mémoire est gardée
     */
    public void updateFromJSONSujet(Context context, int page, JSONObject json, boolean remplacer) throws JSONException {
        // e.g. if page 2 already holds messages and cached JSON arrives with remplacer false,
        // nothing changes; if page 2 is empty, the cached messages are stored.
        if (!remplacer && messages.get(page) != null && !messages.get(page).isEmpty()) return;
        JSONArray array = json.getJSONArray("resources");
        SortedSet<MessageSujet> liste = new TreeSet<>();
        for (int i = 0; i < array.length(); i++) {
            liste.add(new MessageSujet(this, array.getJSONObject(i)));
        }
        messages.put(page, liste);
    }
}
