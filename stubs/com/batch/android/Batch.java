// Stands in for the Batch push/analytics SDK (com.batch.android.Batch), which is not served:
// keeps the opt-in state (in the app's preferences) and records the events and screens it is
// given while opted in (the customer id too); sends nothing.
package com.batch.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Batch {

    private static Context context;
    private static final List<String> envois = new ArrayList<>();

    /**
     * The apiKey is ignored here, while the Batch SDK uses it to identify the app.
     */
    public static void start(Context ctx, String apiKey) {
        context = ctx.getApplicationContext();
    }

    public static void optIn(Context ctx) {
        ctx.getSharedPreferences("batch", Context.MODE_PRIVATE).edit().putBoolean("opted_out", false).apply();
    }

    public static void optOut(Context ctx) {
        ctx.getSharedPreferences("batch", Context.MODE_PRIVATE).edit().putBoolean("opted_out", true).apply();
    }

    public static boolean isOptedOut(Context ctx) {
        return ctx.getSharedPreferences("batch", Context.MODE_PRIVATE).getBoolean("opted_out", false);
    }

    public static void trackEvent(String event, Map<String, String> data) {
        enregistre("event " + event + " " + data);
    }

    public static void setCustomerId(String id) {
        enregistre("customer " + id);
    }

    public static void trackScreen(String screen) {
        enregistre("screen " + screen);
    }

    private static synchronized void enregistre(String envoi) {
        if (context != null && !isOptedOut(context))
            envois.add(envoi);
    }

    /** What was recorded, oldest first. */
    public static synchronized List<String> getEnvois() {
        return new ArrayList<>(envois);
    }
}
