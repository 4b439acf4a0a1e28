/*
 * Holds the forums of the club, rebuilt from a {"resources": [...]} response.
 */
package com.ldf.forummodule.dao;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Le club : la liste des forums
 */
public class Club {
    private Set<Forum> listForums = new LinkedHashSet<>();

    public Set<Forum> getListForums() {
        return listForums;
    }

    public void updateFromJSONClub(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("resources");
        // Built apart and then swapped in, so a parse error keeps the old set; the LinkedHashSet
        // keeps the order given by the API.
        Set<Forum> forums = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            forums.add(new Forum(array.getJSONObject(i)));
        }
        listForums = forums;
    }
}
