/*
 * A photo read from JSON. Its album is kept as JSON text, and its comments are stored page by page
 * and read back as one list in page order.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {
    private String id;
    private String hrefComment;
    private String titre;
    // adresse de la photo dans l'API (sa suppression) et de son image
    private String url;
    private String image;
    // l'album de la photo, en texte JSON (JSONObject n'est pas sérialisable)
    private String album;
    private Pages<MessagePrive> commentaires = new Pages<>();

    public Photo(Context context, JSONObject json) {
        id = json.optString("id");
        hrefComment = json.optString("comments_href");
        titre = json.optString("title");
        url = json.optString("url");
        image = json.optString("image");
        JSONObject jsonAlbum = json.optJSONObject("album");
        // Null when the JSON has no "album" object; getAlbum then returns null as well.
        album = jsonAlbum == null ? null : jsonAlbum.toString();
    }

    public String getId() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getHrefComment() {
        return hrefComment;
    }

    public JSONObject getAlbum() {
        try {
            // Each call parses a fresh JSONObject from the text, so changes to the returned object
            // are not kept; text that fails to parse also gives null.
            return album == null ? null : new JSONObject(album);
        } catch (JSONException e) {
            return null;
        }
    }

    public List<MessagePrive> getListCommentaires() {
        return commentaires.toutes();
    }

    public void updateItemPhoto(JSONObject json, int page) throws JSONException {
        JSONArray array = json.getJSONArray("resources");
        List<MessagePrive> liste = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            liste.add(new MessagePrive(null, array.getJSONObject(i)));
        }
        // Replaces only that page; e.g. with pages 1 and 2 loaded, loading page 2 again swaps its
        // comments and keeps those of page 1.
        commentaires.put(page, liste);
    }
}
