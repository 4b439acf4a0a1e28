/*
 * A member's forum post read from JSON, holding its content plus the topic's title and page.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Message d'un membre dans les forums
 */
public class PostUser implements Serializable {
    private String contenu;
    private String titre;
    // page web du sujet
    private String url;

    public PostUser(Context context, JSONObject json) {
        contenu = json.optString("content");
        titre = json.optString("topic_title");
        // With null as the fallback, a missing "topic_url" gives null rather than an empty string,
        // so callers can test for its absence.
        url = json.optString("topic_url", null);
    }

    public String getTitre() {
        return titre;
    }

    public String getUrl() {
        return url;
    }

    public String getContenu() {
        return contenu;
    }
}
