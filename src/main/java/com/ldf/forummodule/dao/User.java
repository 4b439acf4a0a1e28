/*
 * Profile data for a user, plus the lists loaded for that user, each kept by page in a Pages map
 * and read back as one list in page order. updateUser merges a profile JSON into the fields.
 * Friends are kept per list type, and avatars as one flat list.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Utilisateur : le connecté (pseudo et mot de passe haché) ou un membre dont on affiche le compte
 */
public class User implements Serializable {
    private String pseudo;
    private String pseudoRewritten;
    /**
     * The password as given; only the two-argument constructor sets it.
     */
    private String mdp;
    private String hash;
    private String email;
    private String encryptedEmail;
    /**
     * Stays 0 until a response carries an "id".
     */
    private int idUser;
    private int nbPost;
    private boolean pushMessage;
    private boolean pushFriend;
    private boolean pushComment;
    // connexion sociale (Google, Facebook) : remplis par les connecteurs
    private String uid;
    private String fbAccessToken;
    private String firstName;
    private String lastName;
    private int gender;
    private String avatar;
    // lien avec le membre connecté : friend, invited, to_validate ou none
    private String friendStatus;

    private Pages<BlogItem> feedBlog = new Pages<>();
    private Pages<AlbumPhoto> albums = new Pages<>();
    private Pages<PostUser> postsUser = new Pages<>();
    private Pages<MPThread> mpThreads = new Pages<>();
    private Pages<LiveItem> feedLiveMe = new Pages<>();
    private Pages<LiveItem> feedLiveAll = new Pages<>();
    private HashMap<String, List<Ami>> amis = new HashMap<>();
    private List<AvatarItem> avatars = new ArrayList<>();

    public User(String pseudo) {
        this.pseudo = pseudo;
    }

    public User(String pseudo, String mdp) {
        this.pseudo = pseudo;
        this.mdp = mdp;
    }

    public void updateUser(JSONObject json) {
        // Most fields fall back to their current value when a key is absent, so a partial response
        // keeps what an earlier response set.
        pseudo = json.optString("pseudo", pseudo);
        pseudoRewritten = json.optString("pseudo_rewritten", pseudoRewritten);
        idUser = json.optInt("id", idUser);
        nbPost = json.optInt("nb_posts", nbPost);
        hash = json.optString("hash", hash);
        email = json.optString("email", email);
        encryptedEmail = json.optString("encrypted_email", encryptedEmail);
        pushMessage = json.optBoolean("push_new_thread", pushMessage);
        pushFriend = json.optBoolean("push_friend_request", pushFriend);
        pushComment = json.optBoolean("push_new_media_comment", pushComment);
        // avatar and friendStatus fall back to null instead, so a response without them clears the
        // previous values.
        avatar = json.optString("avatar", null);
        friendStatus = json.optString("friend_status", null);
    }

    // pseudo des URL (réécrit par le serveur), sinon celui saisi
    public String getPseudoToUse() {
        // pseudoRewritten stays null until a response carries "pseudo_rewritten"; until then the
        // entered pseudo is used.
        return pseudoRewritten != null ? pseudoRewritten : pseudo;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public String getPseudoDisplay() {
        return pseudo;
    }

    public String getMdp() {
        return mdp;
    }

    public String getHash() {
        return hash;
    }

    public String getEmail() {
        return email;
    }

    public String getEncryptedEmail() {
        return encryptedEmail;
    }

    public int getIdUser() {
        return idUser;
    }

    public int getNbPost() {
        return nbPost;
    }

    public String getUid() {
        return uid;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getGender() {
        return gender;
    }

    public boolean isPushMessage() {
        return pushMessage;
    }

    public boolean isPushFriend() {
        return pushFriend;
    }

    public boolean isPushComment() {
        return pushComment;
    }

    public void setPushComment(boolean pushComment) {
        this.pushComment = pushComment;
    }

    public List<BlogItem> getFeedBlog() {
        // Each call builds a new list from the pages, so adding to it does not change the stored
        // pages.
        return feedBlog.toutes();
    }

    public void setListeFeedBlog(int page, List<BlogItem> liste) {
        // Storing a page replaces only that page; e.g. with pages 1 and 2 loaded, reloading page 1
        // gives its new items first, then those of page 2.
        feedBlog.put(page, liste);
    }

    public List<AlbumPhoto> getListeAlbums() {
        return albums.toutes();
    }

    public void setListeAlbums(List<AlbumPhoto> liste, int page) {
        albums.put(page, liste);
    }

    public List<PostUser> getListPostUser() {
        return postsUser.toutes();
    }

    public void setListPostUser(List<PostUser> liste, int page) {
        postsUser.put(page, liste);
    }

    public List<MPThread> getListMPThread() {
        return mpThreads.toutes();
    }

    public void setMessagesPrive(List<MPThread> liste, int page) {
        mpThreads.put(page, liste);
    }

    // all : le live des amis, sinon le mien
    public List<LiveItem> getListeFeedLive(boolean all) {
        // Each live feed has its own pages, so loading the friends' feed never touches the user's
        // own feed.
        return (all ? feedLiveAll : feedLiveMe).toutes();
    }

    public void setListeFeedLive(List<LiveItem> liste, int page, boolean all) {
        (all ? feedLiveAll : feedLiveMe).put(page, liste);
    }

    // type : ConnexionManager.CONFIG_AMIS_TOUS, _TO_VALIDATE ou _INVITED
    public List<Ami> getListeAmis(String type) {
        // An unknown type gives a new empty list rather than null; adding to that list does not
        // store it.
        return amis.get(type) == null ? new ArrayList<Ami>() : amis.get(type);
    }

    public void setListeAmis(List<Ami> liste, String type) {
        // A list stored for a type replaces the one already kept for that type.
        amis.put(type, liste);
    }

    public List<AvatarItem> getListAvatars() {
        return avatars;
    }

    public void setListAvatars(List<AvatarItem> liste) {
        // Replaces the avatar list as a whole; getListAvatars then returns this same list object.
        avatars = liste;
    }
}
