/*
 * Builds and holds the list of menu entries from JSON, and keeps each entry's on and off icons as
 * PNG files in external storage. getInstance must be called first with a context, because it
 * creates the two icon directories and the empty list. initMenu() fills the list from the cached
 * JSON or, if there is none, from the bundled raw resource. initMenu(String) runs that local load
 * first, then in the background applies the given JSON only if its MENU_VERSION is higher, caches
 * it and broadcasts NOTIF_MENU_INIT. parseMenu downloads or copies the icons and keeps the entries
 * whose date window and version match, and setLogo later shows the stored icons.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.view.R;
import com.ldf.forummodule.manager.CacheManager;
import com.ldf.forummodule.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuManager {

    public static final String NOTIF_MENU_INIT = "clubdocti-menuinit";
    private static MenuManager instance = null;
    /**
     * Last non-null context passed to getInstance; used for resources, package info and the
     * broadcast.
     */
    private static Context mContext;
    /**
     * MENU_VERSION of the JSON currently applied; it is reset to 0 when the singleton is recreated
     * and compared against incoming JSON in getItemMenuTask.
     */
    private static int currentVersion;
    /**
     * Resolved once when the class loads. This path and both subdirectories end with a slash,
     * which dirChecker and the path concatenations rely on.
     */
    private static final String STORAGE_DIRECTORY = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.ldf.clubdocti.view/menus-img/";
    private static final String LOGO_ON_DIRECTORY = STORAGE_DIRECTORY + "on/";
    private static final String LOGO_OFF_DIRECTORY = STORAGE_DIRECTORY + "off/";

    /**
     * Static, so it survives erase until the next getInstance replaces it with an empty list;
     * parseMenu swaps in a whole new list rather than editing this one.
     */
    private static List<HideMenuItem> itemsMenu;

    private MenuManager() {
    }

    /**
     * permet de réinitialiser le manager
     */
    public static void erase() {
        // Only the instance is cleared. The next getInstance resets currentVersion to 0 and
        // empties itemsMenu, so the next initMenu reloads from the cache or the resource.
        instance = null;
    }

    /**
     * The context is replaced on every call with a non-null one, even when the instance already
     * exists; the setup steps run only when the instance is null.
     */
    public static MenuManager getInstance(Context context) {
        if (context != null)
            mContext = context;
        if (instance == null) {
            currentVersion = 0;
            instance = new MenuManager();
            itemsMenu = new ArrayList<HideMenuItem>();
            dirChecker(LOGO_ON_DIRECTORY);
            dirChecker(LOGO_OFF_DIRECTORY);
        }
        return instance;
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds a new client on each call, with 10 s connect and read timeouts. Returns null for any
     * status other than 200, a missing body, an image that cannot be decoded, or any exception.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitMap = null;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000L,TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(url).get()
                .build();
        InputStream is = null;
        // the response is closed whatever its status
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody == null)
                    return null;
                try {
                    is = responseBody.byteStream();
                    bitMap = BitmapFactory.decodeStream(is);

                } finally {
                    if (is != null)
                        is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitMap;

    }

    /**
     * Picks the off icon unless on is true. The bitmap is shown only if the file exists, its
     * canonical path stays inside the matching directory, and it decodes; otherwise the view is
     * made invisible and null is returned. A name such as ../x.png resolves outside on/ and is
     * rejected.
     */
    public static Bitmap setLogo(ImageView view, boolean on, HideMenuItem menuItem) {
        view.setVisibility(View.VISIBLE);
        File img = new File(LOGO_OFF_DIRECTORY + menuItem.getImgNameOff());
        if (on)
            img = new File(LOGO_ON_DIRECTORY + menuItem.getImgNameOn());
        if (img.exists() && isInsideDirectory(on ? LOGO_ON_DIRECTORY : LOGO_OFF_DIRECTORY, img)) {
            try {
                Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
                if (bmp != null) {
                    view.setImageBitmap(bmp);
                    view.setVisibility(View.VISIBLE);
                    return bmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.setVisibility(View.INVISIBLE);
        return null;
    }

    /**
     * Writes an icon under directory only if the path stays inside it and, unless forceDl is set,
     * no file exists yet; so local loads keep existing icons and network loads overwrite them. The
     * source is a drawable resource named fileName when alreadyInResources is true, otherwise a
     * download from url. A null bitmap writes nothing and keeps any old file; any other bitmap is
     * re-encoded as PNG at quality 100.
     */
    private void storeImage(String directory, String fileName, String url,
                            boolean forceDl, boolean alreadyInResources) {
        Bitmap bitmap;

        File imageToSave = new File(directory + fileName);
        if (!isInsideDirectory(directory, imageToSave))
            return;
        if (imageToSave.exists() && !forceDl)
            return;

        if (alreadyInResources)
            bitmap = getImageFromRessources(fileName);
        else
            bitmap = downloadBitmap(url);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (bitmap == null)
            return;
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        try {
            imageToSave.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(imageToSave)) {
                fos.write(baos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the static R.drawable field called name by reflection; a missing field or a failed
     * decode is logged and yields null.
     */
    public Bitmap getImageFromRessources(String name) {
        Bitmap bitmap = null;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(name);
            int drawableId = field.getInt(null);
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first, and the
     * appended separator stops a sibling such as on2/ from matching on/. Example: on/../off/a.png
     * becomes off/a.png and returns false. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String directory, File file) {
        try {
            String base = new File(directory).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Drops the trailing slash, then creates the directory and any missing parents if it is not
     * already a directory.
     */
    private static void dirChecker(String dir) {
        File f = new File(dir.substring(0, dir.length() - 1));

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Linear search that returns the first entry whose URL equals url, or null; url itself must
     * not be null, because equals is called on it.
     */
    public HideMenuItem getItemMenu(String url) {
        for (HideMenuItem item : itemsMenu) {
            if (url.equals(item.getUrl()))
                return item;
        }
        return null;
    }

    /**
     * Returns the live list, or a new empty list if there is none, so callers never get null.
     */
    public List<HideMenuItem> getItemsMenu() {
        if (itemsMenu == null)
            return new ArrayList<HideMenuItem>();
        return itemsMenu;
    }

    /**
     * Runs only while the list is empty, on the calling thread. currentVersion is taken from the
     * loaded JSON so later network JSON is compared against it, and fromNetwork is false so
     * existing icon files are kept.
     */
    public void initMenu() {
        if (itemsMenu == null || itemsMenu.size() == 0) {
            JSONObject jsonObject = CacheManager.loadCache(
                    "/Android/data/com.ldf.clubdocti.view", "Menu-json");
            // Si json en cache on l'utilise
            if (jsonObject != null) {
                currentVersion = jsonObject.optInt("MENU_VERSION", 0);
                parseMenu(jsonObject, false);
                // Sinon on utilise le json en ressources
            } else {
                InputStream is = mContext.getResources().openRawResource(com.ldf.clubdocti.view.R.raw.menuconfigandroid);
                try {
                    byte[] b = new byte[is.available()];
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    int read;
                    // Copies until read returns -1, so the whole resource is collected even if it
                    // is longer than the first buffer.
                    while ((read = is.read(b)) != -1) {
                        bo.write(b, 0, read);
                    }
                    b = bo.toByteArray();
                    JSONObject jo = new JSONObject(new String(b));
                    currentVersion = jo.optInt("MENU_VERSION", 0);
                    parseMenu(jo, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeStream(is);
                }
            }
        }
    }

    /**
     * Synchronized. Builds a local list that shadows the static field and assigns it only at the
     * end, so a JSONException leaves the previous list in place.
     */
    public synchronized void parseMenu(JSONObject jsonObject, boolean fromNetwork) {
        if (jsonObject == null) {
            return;
        }
        List<HideMenuItem> itemsMenu = new ArrayList<HideMenuItem>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("MENU");
            int length = jsonArray.length();
            HideMenuItem item;
            Calendar today = Calendar.getInstance();
            // Stays 0 if the package lookup fails, and then only entries with version 0 or below
            // are kept.
            int versionCode = 0;
            try {
                versionCode = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < length; i++) {
                item = new HideMenuItem(jsonArray.getJSONObject(i));

                // Icons are stored for every entry, including ones the date and version filter
                // drops. An icon string containing http is downloaded, any other is read from the
                // drawables, and an empty string skips that icon.
                if (!"".equals(item.getIconOff())) {
                    storeImage(LOGO_OFF_DIRECTORY, item.getImgNameOff(),
                            item.getIconOff(), fromNetwork, item.getIconOff().contains("http") ? false : true);
                }
                if (!"".equals(item.getIconOn())) {
                    storeImage(LOGO_ON_DIRECTORY, item.getImgNameOn(),
                            item.getIconOn(), fromNetwork, item.getIconOn().contains("http") ? false : true);
                }

                // Keeps an entry whose start is not after now, whose end is either 0 ms (meaning
                // no end) or after now, and whose version does not exceed the app's versionCode.
                // Example: an entry with version 12 is dropped when versionCode is 10.
                if (!item.getDate_debut().after(today.getTime())
                        && (item.getDate_fin().getTime() == 0 || item
                        .getDate_fin().after(today.getTime()))) {
                    if (item.getVersion() <= versionCode) {
                        itemsMenu.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        MenuManager.itemsMenu = itemsMenu;
    }

    /**
     * Hands json to getItemMenuTask through Utils.execute.
     */
    public void initMenu(String json) {
        Utils.execute(new getItemMenuTask(), json);
    }

    private class getItemMenuTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs the local load before the background comparison, so currentVersion reflects the
            // cached or bundled menu. Example: with cached version 5, an incoming 5 gives no
            // update; an incoming 6 is parsed, cached, becomes currentVersion and triggers the
            // broadcast.
            initMenu();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject jsonObject = null;
            try {
                // Malformed JSON is logged and leaves jsonObject null, which makes the task return
                // false.
                jsonObject = new JSONObject(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null)
                return false;
            int ver = jsonObject.optInt("MENU_VERSION", 0);
            if (ver > currentVersion) {
                // Parsing with fromNetwork true forces every non-empty icon to be fetched again
                // and overwritten.
                parseMenu(jsonObject, true);
                CacheManager.createCache(jsonObject, "/Android/data/com.ldf.clubdocti.view",
                        "Menu-json");
                currentVersion = ver;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean isUpdated) {
            // Broadcasts only when a newer version was applied; older or equal versions send
            // nothing.
            if (isUpdated)
                mContext.sendBroadcast(new Intent(NOTIF_MENU_INIT));
        }
    }

}
