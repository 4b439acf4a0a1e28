package com.ldf.conf;

import com.ldf.clubandroid.master.CustomApp;

/**
 * Réglages de l'application
 */
public class Constant {

    // Hash du mot de passe envoyé à l'API
    public static final String HASH_TYPE = "SHA-512";

    // Interstitiel au retour de l'arrière-plan, et sur demande des écrans
    public static final boolean INTER_FROM_BACKGROUND = true;
    /**
     * Being a compile-time constant, this flag is inlined into the classes that read it, so
     * changing it means recompiling them.
     */
    public static final boolean INTER_ON_RESUME = true;

    /**
     * A static final enum is not inlined like the flags above; it is read from this class when it
     * loads.
     */
    public static final CustomApp.AdType AD_TYPE = CustomApp.AdType.DFP;

    // Tags du partenaire publicitaire à l'envoi d'un post
    public static final boolean TAG_AMAZON = true;

    // Identifiant éditeur comScore (c2) : celui de l'éditeur remplace cette valeur d'exemple
    public static final String COMSCORE_PUBLISHER_ID = "1000001";
}
