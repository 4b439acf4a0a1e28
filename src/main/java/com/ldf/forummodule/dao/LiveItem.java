package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Élément du live : article, photo, commentaire ou nouvel ami
 */
public class LiveItem implements Serializable {

    public enum Type {
        /**
         * FRIEND_COMMENT is never read from the JSON. It is derived here from COMMENT and the
         * owner.
         */
        ARTICLE, PHOTO, COMMENT, FRIEND, FRIEND_COMMENT
    }

    // ce qu'un commentaire commente
    public enum CommentType {
        ARTICLE, PHOTO
    }

    private Type type;
    private CommentType typeComment;
    private String owner;
    private String urlComment;
    private String auteur;
    private String avatar;
    private String titre;
    private String image;

    /**
     * pseudo : le membre connecté ; un commentaire sur ce qui n'est pas à lui est FRIEND_COMMENT
     */
    public LiveItem(Context context, String pseudo, JSONObject json) {
        // Absent string fields become empty strings, so owner is never null.
        owner = json.optString("owner");
        urlComment = json.optString("related_url");
        auteur = json.optString("author_name");
        avatar = json.optString("avatar");
        titre = json.optString("title");
        image = json.optString("image");
        // comment_type must be article or photo, in any letter case. Another value makes valueOf
        // throw IllegalArgumentException, and when the key is absent typeComment stays null.
        if (json.has("comment_type")) typeComment = CommentType.valueOf(json.optString("comment_type").toUpperCase(Locale.ROOT));
        // type is required: when it is absent the name is empty and valueOf throws
        // IllegalArgumentException.
        type = Type.valueOf(json.optString("type").toUpperCase(Locale.ROOT));
        // A comment on something owned by another member becomes FRIEND_COMMENT. With a null
        // pseudo, every comment does.
        if (type == Type.COMMENT && !owner.equals(pseudo)) type = Type.FRIEND_COMMENT;
    }

    public Type getType() {
        return type;
    }

    public CommentType getTypeComment() {
        return typeComment;
    }

    // adresse de l'article ou de la photo concerné
    public String getUrlComment() {
        return urlComment;
    }

    // pseudo du propriétaire de l'article ou de la photo
    public String getOwnerToUse() {
        return owner;
    }

    // pseudo affiché de celui qui a agi
    public String getAuteur() {
        return auteur;
    }

    public String getAvatar() {
        return avatar;
    }

    // titre de l'article ou de la photo concerné
    public String getTitre() {
        return titre;
    }

    // adresse de la photo concernée
    public String getImage() {
        return image;
    }
}
