/*
 * A blog article whose list entries and detail are read by the same construct method. Its comments
 * are stored page by page and read back as one list in page order.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article de blog ; le lien de ses commentaires vient avec le détail de l'article
 */
public class BlogItem implements Serializable {
    private String id;
    private String titre;
    private String comHref;
    private String contenu;
    private Pages<MessagePrive> commentaires = new Pages<>();

    public BlogItem(JSONObject json) {
        construct(json);
    }

    public void construct(JSONObject json) {
        id = json.optString("id");
        titre = json.optString("title");
        // The current value is the fallback, so a list entry without these keys does not erase a
        // link or content that an earlier construct call already set.
        comHref = json.optString("comments_href", comHref);
        contenu = json.optString("content", contenu);
    }

    public String getId() {
        return id;
    }

    // id de l'article dans les adresses de l'API
    public String getIdSpecial() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getContenu() {
        return contenu;
    }

    public String getComHref() {
        return comHref;
    }

    public List<MessagePrive> getListCom() {
        return commentaires.toutes();
    }

    public void updateItemBlog(JSONObject json, int page) throws JSONException {
        JSONArray array = json.getJSONArray("resources");
        List<MessagePrive> liste = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            liste.add(new MessagePrive(null, array.getJSONObject(i)));
        }
        // Storing under the page number replaces that page only; e.g. with pages 1 and 2 loaded,
        // reloading page 1 gives its new comments first, then those of page 2.
        commentaires.put(page, liste);
    }
}
