/*
 * Small helpers: run an AsyncTask in parallel, test for an active connection, hash bytes to hex,
 * check an email's format.
 */
package com.ldf.forummodule.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Lance la tâche sur le pool de threads (et non sur l'exécuteur série)
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // The shared pool lets several tasks run at once; a task instance can still be executed
        // only once.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static boolean hasWebConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Empreinte en hexadécimal minuscule, type = algorithme (ex. SHA-512)
     */
    public static String getHash(byte[] bytes, String type) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(type).digest(bytes)) {
                // Formatter adds 256 to a negative byte, so -1 prints "ff"; each byte gives two
                // digits, and SHA-512's 64 bytes give 128 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception for the caller.
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isEmailCorrect(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
