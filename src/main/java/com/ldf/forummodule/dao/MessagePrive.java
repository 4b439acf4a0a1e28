/*
 * A message read from JSON; its natural order compares ids only, so a TreeSet sorts messages by id
 * and treats two messages with the same id as one.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Message d'une discussion privée (et commentaire d'un article ou d'une photo), rangé par id
 */
public class MessagePrive implements Serializable, Comparable<MessagePrive> {
    private int id;
    private String contenu;
    private String auteur;

    public MessagePrive(Context context, JSONObject json) {
        id = json.optInt("id");
        contenu = json.optString("content");
        auteur = json.optString("author");
    }

    public String getAuteur() {
        return auteur;
    }

    public String getContenu() {
        return contenu;
    }

    @Override
    public int compareTo(MessagePrive autre) {
        // Integer.compare avoids the overflow that subtracting one id from the other could
        // produce.
        return Integer.compare(id, autre.id);
    }
}
