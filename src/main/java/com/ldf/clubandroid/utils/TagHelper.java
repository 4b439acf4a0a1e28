package com.ldf.clubandroid.utils;

import android.content.Context;

import com.ldf.clubandroid.master.CustomApp;

/**
 * Envoi des pages vues et des clics à AT Internet, quand le consentement le permet
 */
public class TagHelper {

    private static TagHelper instance = null;
    private final Context mContext;

    private TagHelper(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // Activity it was given.
        mContext = context.getApplicationContext();
    }

    /**
     * This replaces any existing instance.
     */
    public static void init(Context context) {
        instance = new TagHelper(context);
    }

    public static TagHelper getInstance(Context context) {
        if (instance == null)
            init(context);
        return instance;
    }

    /**
     * La page est nommée par ses chapitres non vides ("Amis::Tous") ; la rubrique et les
     * trois derniers champs vont en variables de la page
     */
    public void pushATPage(String level2, String rubrique, String chapitre1, String chapitre2, String chapitre3,
                           String page, String variable1, String variable2, String variable3) {
        if (!CustomApp.getAtInternetManagerEnable()) return;
        StringBuilder nom = new StringBuilder();
        // Null and empty parts are skipped, so there is never a leading or doubled "::". For
        // example, chapitre1 "Amis", chapitre2 "", chapitre3 null and page "Tous" give
        // "Amis::Tous".
        for (String partie : new String[]{chapitre1, chapitre2, chapitre3, page}) {
            if (partie == null || partie.length() == 0) continue;
            if (nom.length() > 0) nom.append("::");
            nom.append(partie);
        }
        CustomApp.getAtTracker(mContext).sendView(nom.toString(), level2, rubrique, variable1, variable2, variable3);
    }

    public void pushATClic(String chapitre, String nom) {
        if (!CustomApp.getAtInternetManagerEnable()) return;
        // Unlike pushATPage, no part is skipped here: a null chapitre gives "null::nom".
        CustomApp.getAtTracker(mContext).sendTouch(chapitre + "::" + nom);
    }
}
