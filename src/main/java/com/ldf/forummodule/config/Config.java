package com.ldf.forummodule.config;

/**
 * Configuration du module forum : racines de l'API, lues dans les propriétés système
 * (clubdocti.ws, clubdocti.ws.club) pour pointer les essais sur la machine locale.
 */
public class Config {
    // racine des forums (forums, catégories, sujets, recherche, drapeaux)
    public static final String URL_WS = System.getProperty("clubdocti.ws", "http://api.forum.example/forums-ws/");
    // racine du club (utilisateurs, auth, smileys)
    public static final String URL_WS_CLUB = System.getProperty("clubdocti.ws.club", "http://api.forum.example/club-ws/");
    /**
     * This holds the same value as Constant.HASH_TYPE in the app settings, and editing one does
     * not change the other.
     */
    public static final String HASH_TYPE = "SHA-512";
}
