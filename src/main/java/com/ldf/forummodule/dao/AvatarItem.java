/*
 * An avatar choice read from JSON, holding its id and thumbnail address, each empty when the key
 * is absent.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

public class AvatarItem implements Serializable {
    private String id;
    private String tns1;

    public AvatarItem(JSONObject json) {
        id = json.optString("id");
        tns1 = json.optString("tns1");
    }

    public String getId() {
        return id;
    }

    // adresse de la vignette
    public String getTns1() {
        return tns1;
    }
}
