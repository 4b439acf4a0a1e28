/*
 * A topic message read from JSON and tied to its topic; ordering compares ids only, so a sorted
 * set keeps one message per id.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Message d'un sujet, rangé par id (ordre d'envoi)
 */
public class MessageSujet implements Serializable, Comparable<MessageSujet> {
    private int id;
    private String contenu;
    private Sujet parentSujet;

    public MessageSujet(Sujet parent, JSONObject json) {
        parentSujet = parent;
        id = json.optInt("id");
        contenu = json.optString("content");
    }

    public int getId() {
        return id;
    }

    public String getContenu() {
        return contenu;
    }

    public Sujet getParentSujet() {
        return parentSujet;
    }

    @Override
    public int compareTo(MessageSujet autre) {
        // e.g. ids 5 and 9 give a negative result, so the message with id 5 comes first.
        return Integer.compare(id, autre.id);
    }
}
