/*
 * String values sent to Batch as screen names and as event names, keys and action values; reports
 * are keyed on these exact strings, so renaming one changes what is tracked.
 */
package com.ldf.clubandroid.utils;

/**
 * Noms des écrans et des événements envoyés à Batch
 */
public class BatchConstant {

    // Ecrans
    public static final String TAG_LOGIN = "connexion";
    public static final String TAG_LOGIN_SELECTOR = "identification";
    public static final String TAG_CREATE_PROFILE = "inscription";
    public static final String TAG_PROFILE = "compte_profil";
    public static final String TAG_POSTS = "compte_posts";
    public static final String TAG_PHOTOS = "compte_photos";
    public static final String TAG_BLOG = "compte_blog";
    /**
     * Each of the three friend list tabs has its own screen name.
     */
    public static final String TAG_FRIENDS_TYPE_ALL = "amis_tous";
    public static final String TAG_FRIENDS_TYPE_TO_VALIDATE = "amis_a_valider";
    public static final String TAG_FRIENDS_TYPE_WAITING = "amis_en_attente";
    public static final String TAG_LIVE = "live";
    public static final String TAG_ECRIRE = "ecrire";

    // Evénements et leurs clés
    public static final String EVENT_COMPTE = "compte";
    public static final String EVENT_CONTENU = "contenu";
    /**
     * Keys of the data map sent with an event, for example action mapped to one of the action
     * values below.
     */
    public static final String EVENT_KEY_ACTION = "action";
    public static final String EVENT_KEY_FORUM = "forum";
    public static final String EVENT_KEY_CATEGORY = "categorie";
    public static final String EVENT_KEY_SUB_CATEGORY = "sous_categorie";
    /**
     * Values for the action key of EVENT_COMPTE.
     */
    public static final String EVENT_COMPTE_ACTION_LOGIN_SUCCEED = "connexion_ok";
    public static final String EVENT_COMPTE_ACTION_LOGIN_FAILED = "connexion_echec";
    /**
     * Same string as TAG_CREATE_PROFILE, but sent as an action value, not as a screen.
     */
    public static final String EVENT_COMPTE_ACTION_SIGN_UP = "inscription";
    public static final String EVENT_COMPTE_ACTION_SIGN_UP_SUCCEED = "inscription_ok";
    public static final String EVENT_COMPTE_ACTION_SIGN_UP_FAILED = "inscription_echec";
    /**
     * Value for the action key of EVENT_CONTENU.
     */
    public static final String EVENT_CONTENU_ACTION_CREATE_POST = "creation_post";
}
