package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

public class Ami implements Serializable {
    private String pseudoRewritten;

    public Ami(JSONObject json) {
        pseudoRewritten = json.optString("pseudo_rewritten");
    }

    // pseudo des URL du compte
    public String getPseudoRewritten() {
        return pseudoRewritten;
    }
}
