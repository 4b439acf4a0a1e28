package com.ldf.forummodule.dao;

import org.json.JSONObject;

public class Smiley {
    private String code;

    public Smiley(JSONObject json) {
        // A missing code becomes an empty string, which inserts nothing.
        code = json.optString("code");
    }

    // texte à insérer dans un message
    public String getCode() {
        return code;
    }
}
