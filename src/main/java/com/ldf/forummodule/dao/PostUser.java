package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Message d'un membre dans les forums
 */
public class PostUser implements Serializable {
    private String contenu;

    public PostUser(Context context, JSONObject json) {
        contenu = json.optString("content");
    }

    public String getContenu() {
        return contenu;
    }
}
