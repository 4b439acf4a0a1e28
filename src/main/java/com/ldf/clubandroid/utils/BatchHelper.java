package com.ldf.clubandroid.utils;

import android.app.Application;
import android.content.Context;

import com.batch.android.Batch;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.Map;

/**
 * Envoi des écrans et des événements à Batch
 */
public class BatchHelper {

    private static final String BATCH_API_KEY = "YOUR_BATCH_API_KEY";

    public static void init(Application application, Context context) {
        Batch.start(context, BATCH_API_KEY);
    }

    /**
     * Envoie l'identifiant du membre connecté (rien quand personne ne l'est)
     */
    public static void sendCustomerId() {
        // Sends nothing when signed out, and does not clear an id set earlier.
        if (ConnexionManager.isConnected())
            Batch.setCustomerId(String.valueOf(ConnexionManager.getUser().getIdUser()));
    }

    public static void tagEvent(String event, Map<String, String> data) {
        Batch.trackEvent(event, data);
    }

    public static void tagScreen(String screen) {
        Batch.trackScreen(screen);
    }
}
