/*
 * A private conversation read from JSON. Its messages are stored per page in a TreeMap and merged
 * into a single sorted set when asked for.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Discussion privée ; ses messages sont chargés par page depuis la fin (page 1 = les derniers)
 */
public class MPThread implements Serializable {
    private int id;
    private String titre;
    private String urlAPI;
    private int nbMessage;
    private TreeMap<Integer, SortedSet<MessagePrive>> messages = new TreeMap<>();

    public MPThread(Context context, JSONObject json) throws Forum.UnsupportedOptionsException {
        construct(context, json);
    }

    public void construct(Context context, JSONObject json) throws Forum.UnsupportedOptionsException {
        // A null JSON object is refused with UnsupportedOptionsException rather than leaving the
        // thread empty.
        if (json == null) throw new Forum.UnsupportedOptionsException("discussion sans contenu");
        id = json.optInt("id");
        titre = json.optString("title");
        urlAPI = json.optString("url");
        nbMessage = json.optInt("nb_messages");
    }

    public int getId() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrlAPI() {
        return urlAPI;
    }

    public int getNbMessage() {
        return nbMessage;
    }

    public void setListMessagesPrive(SortedSet<MessagePrive> liste, int page) {
        // Storing a page number again replaces that page.
        messages.put(page, liste);
    }

    // tous les messages chargés, dans l'ordre
    public SortedSet<MessagePrive> getListMessagesPrive() {
        SortedSet<MessagePrive> liste = new TreeSet<>();
        // The merged set orders messages by id through MessagePrive.compareTo, whatever the page
        // numbering. A message found on two pages appears once, because equal ids compare as
        // equal.
        for (SortedSet<MessagePrive> page : messages.values()) liste.addAll(page);
        return liste;
    }
}
