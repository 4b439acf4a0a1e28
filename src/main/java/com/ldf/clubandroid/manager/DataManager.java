/*
 * Keeps a process-wide singleton that holds a list of other applications and a cache of fonts.
 * getNosApplications fills the list from a disk cache or, if there is none, from a bundled raw
 * resource on a background thread. It then starts a second thread that fetches the list from the
 * network, caches it and replaces the list. Each successful load broadcasts INTENT_APPLICATIONS so
 * listeners can reread getListApps. Every loading path uses the static Context set through
 * getInstance, so getInstance must get a non-null context before getFont or getNosApplications.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.clubdocti.view.R;
import com.ldf.forummodule.manager.ApiManager;
import com.ldf.forummodule.manager.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    public static final String URL_NOS_APPLIS = "http://mobiles.apps-catalog.example/app-tv/list/android/mobile?id=18369&lang=fr";
    public static final String INTENT_APPLICATIONS = "NosApplications";
    public static final String INTENT_ACCUEIL = "clubdoctifinish-accueil" ;
    /**
     * Counter read and reset only by isMotionLeadNeeded; it is static, so it is shared by all
     * callers.
     */
    private static int currentCountMotionLead = 0;
    /**
     * Threshold for isMotionLeadNeeded: with 10, the eleventh call returns true and the counter
     * restarts, so calls 11, 22, 33 and so on are true.
     */
    public static int NB_MOTION_LEAD = 10;
    private static DataManager instance = null;

    private List<ApplicationItem> listApp = new ArrayList<>();
    /**
     * Font cache keyed by asset file name, created lazily in getInstance and shared by all
     * callers.
     */
    private static HashMap<String, Typeface> listFont;
    /**
     * Last non-null context passed to getInstance; used to read assets, resources and the package
     * name, and to send broadcasts.
     */
    private static Context mContext;

    /**
     * Each call counts one; reports true only once the counter exceeds NB_MOTION_LEAD, then resets
     * it to zero, so a true result is consumed by the caller that reads it.
     */
    public static boolean isMotionLeadNeeded(){
        boolean isNeeded = ++currentCountMotionLead > NB_MOTION_LEAD;
        if(isNeeded) currentCountMotionLead = 0;
        return isNeeded;
    }

    /**
     * Creates the singleton and the font map on first use. Each later call with a non-null context
     * replaces the stored context, while a null context keeps the previous one.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null)
            instance = new DataManager();
        if (listFont == null)
            listFont = new HashMap<>();

        if (context != null)
            mContext = context;
        return instance;
    }

    /**
     * Closes a stream and discards any IOException, so a finally block calling it cannot throw.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Loads a font from assets/fonts/<name> once and returns the cached Typeface after that; for
     * example, getFont("a.ttf") reads fonts/a.ttf on the first call only.
     */
    public Typeface getFont(String nameFont) {
        if (listFont.get(nameFont) != null) {
            return listFont.get(nameFont);
        }
        listFont.put(nameFont, Typeface.createFromAsset(mContext.getAssets(), "fonts/" + nameFont));
        return listFont.get(nameFont);
    }


    /**
     * Returns the current list object itself, or a new empty list if it is null, so callers never
     * receive null.
     */
    public List<ApplicationItem> getListApps() {
        if (listApp == null)
            return new ArrayList<>();
        return listApp;
    }

    /**
     * If apps are already loaded, the broadcast is sent at once on the calling thread; otherwise
     * the cache or raw resource is parsed on a new thread. In every case the network refresh
     * starts afterwards, so listeners may get the broadcast twice: once for local data and once
     * for network data.
     */
    public void getNosApplications() {
        if (listApp == null || listApp.size() == 0) {
            final JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubdocti.view", "applications");
            if (cache != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (parseJsonApplications(cache))
                            mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
                    }
                }).start();
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        InputStream is = mContext.getResources().openRawResource(R.raw.applications);
                        try {
                            byte[] b = new byte[is.available()];
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int read;
                            // Copies chunk by chunk until read returns -1, so the result holds the
                            // whole resource even if it is longer than the first buffer.
                            while ((read = is.read(b)) != -1) {
                                baos.write(b, 0, read);
                            }
                            b = baos.toByteArray();

                            JSONObject jsonObject = new JSONObject(new String(b));
                            if (parseJsonApplications(jsonObject))
                                mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            closeStream(is);
                        }

                    }
                }).start();
            }
        } else {
            mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
        }

        new Thread(new UpdateNosApplisTask()).start();
    }

    /**
     * Inner runnable, so it calls the enclosing instance's synchronized parser and shares its lock
     * with the local-load thread.
     */
    private class UpdateNosApplisTask implements Runnable {

        public UpdateNosApplisTask() {
        }

        @Override
        public void run() {
            JSONObject jsonObject = ApiManager.callAPI(URL_NOS_APPLIS, false, false);
            // A failed request leaves the list from the cache or resource untouched and sends no
            // broadcast.
            if (jsonObject == null)
                return;
            if (parseJsonApplications(jsonObject)) {
                // The response is cached only after it parsed, so the next start with an empty
                // list reads this copy instead of the raw resource.
                CacheManager.createCache(jsonObject, "/Android/data/com.ldf.clubdocti.view", "applications");
                mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
            }
        }
    }

    /**
     * Synchronized because the local-load thread and the network thread may parse at the same
     * time. Builds a fresh list from array "r", skipping any entry whose package name equals this
     * app's own, then swaps it in with one assignment, so readers see either the old list or the
     * new one. Example: three entries, one of them matching this package, leave two items. On a
     * JSONException the previous list is kept, and false stops the caller's broadcast and caching.
     */
    private synchronized boolean parseJsonApplications(JSONObject jsonObject) {
        if (jsonObject == null) return false;

        ApplicationItem item;
        try {
            List<ApplicationItem> listAll = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("r");

            for (int i = 0; i < array.length(); i++) {
                item = new ApplicationItem(array.getJSONObject(i));
                if (!item.getPackageName().equals(mContext.getApplicationContext().getPackageName())) {
                    listAll.add(item);
                }
            }
            listApp = new ArrayList<>(listAll);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
