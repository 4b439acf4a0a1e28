/*
 * One entry of the publisher's app list read from JSON: a missing "package" key throws
 * JSONException, while a missing "title" gives an empty string.
 */
package com.ldf.clubandroid.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Une application de l'éditeur (liste "nos applications")
 */
public class ApplicationItem {

    private String packageName;
    private String title;

    public ApplicationItem(JSONObject json) throws JSONException {
        packageName = json.getString("package");
        title = json.optString("title");
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }
}
