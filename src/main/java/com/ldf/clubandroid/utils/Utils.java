/*
 * Thin static accessors over per-namespace SharedPreferences files, plus a check that at least
 * three minutes have passed since the last stored interstitial load time. Each call opens the
 * named file again and reads or writes a single key.
 */
package com.ldf.clubandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Préférences de l'application
 */
public class Utils {

    // Délai minimal entre deux interstitiels (ms)
    private static final long INTER_DELAI = 3 * 60 * 1000;

    private static SharedPreferences getPrefs(Context context, String namespace) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    public static boolean getPrefBool(Context context, String namespace, String key, boolean defaut) {
        return getPrefs(context, namespace).getBoolean(key, defaut);
    }

    public static void addPrefBool(Context context, String namespace, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later get already sees the new value.
        getPrefs(context, namespace).edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(Context context, String namespace, String key, String defaut) {
        return getPrefs(context, namespace).getString(key, defaut);
    }

    public static int getPrefInt(Context context, String namespace, String key, int defaut) {
        return getPrefs(context, namespace).getInt(key, defaut);
    }

    public static void addPrefsLong(Context context, String namespace, String key, long value) {
        getPrefs(context, namespace).edit().putLong(key, value).apply();
    }

    /**
     * Vrai quand le dernier interstitiel chargé date d'au moins INTER_DELAI
     */
    public static boolean isInterTimingOk(Context context) {
        // With no stored time the default 0 makes the gap enormous, so the check passes. A time
        // stored at t and checked at t+120000 ms gives false; checked at t+180000 ms it gives
        // true.
        long dernier = getPrefs(context, "Global").getLong("lastTimeLoaded", 0);
        return new Date().getTime() - dernier >= INTER_DELAI;
    }
}
