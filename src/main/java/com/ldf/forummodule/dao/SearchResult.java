/*
 * A search hit holding only the topic title, which is empty when the JSON lacks "title".
 */
package com.ldf.forummodule.dao;

import org.json.JSONObject;

/**
 * Sujet trouvé par la recherche
 */
public class SearchResult {
    private String titre;

    public SearchResult(JSONObject json) {
        titre = json.optString("title");
    }

    public String getTitre() {
        return titre;
    }
}
