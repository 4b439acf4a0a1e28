/*
 * A friend entry read from a JSON object; each missing key leaves its field as an empty string,
 * which is what optString returns for absent keys.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

public class Ami implements Serializable {
    private String pseudoRewritten;
    private String pseudo;
    private String avatar;

    public Ami(JSONObject json) {
        pseudoRewritten = json.optString("pseudo_rewritten");
        pseudo = json.optString("pseudo");
        avatar = json.optString("avatar");
    }

    // pseudo des URL du compte
    public String getPseudoRewritten() {
        return pseudoRewritten;
    }

    public String getPseudo() {
        return pseudo;
    }

    // adresse de l'avatar, vide sans avatar
    public String getAvatar() {
        return avatar;
    }
}
