/*
 * Singleton that loads a forum hierarchy and related data from a web service and keeps the JSON on
 * disk as a cache. Most launch methods first apply any cached JSON to the parent model object and
 * return it at once. If the device is online, they then start a background task that calls
 * ApiManager, usually unwraps "resource", updates the model, rewrites the cache and broadcasts a
 * NOTIF_ action. Offline, they broadcast NOTIF_ERR_REQUEST instead. Every broadcast goes through
 * the static mContext, so getInstance must run before any other call.
 */
package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ldf.forummodule.R;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Club;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.Smiley;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance is built lazily by getInstance. erase and viderCache drop it, so the next
 * getInstance builds a new one that reloads the forums cache.
 */
public class ForumManager {

    /**
     * Actions for broadcasts sent on mContext. END_REQUEST_SUJETS, END_REQUEST_SUJETS_DRAPEAUX and
     * END_REQUEST_MESSAGES_SUJET are also used as prefixes with a request id or page number
     * appended, so receivers must register the concatenated action, e.g.
     * NOTIF_END_REQUEST_MESSAGES_SUJET + "3" for page 3.
     */
    public static final String NOTIF_END_REQUEST_FORUMS = "clubdocti-end_req_forums";
    public static final String NOTIF_END_REQUEST_CATEGORIES = "clubdocti-end_req_categories";
    public static final String NOTIF_END_REQUEST_SOUS_CATEGORIES = "clubdocti-end_req_sous_categories";
    public static final String NOTIF_END_REQUEST_SUJETS_DRAPEAUX = "clubdocti-end_req_sujets_drapeaux";
    public static final String NOTIF_MESSAGE_SUJET_REFRESH = "clubdocti-need-message-sujet-refresh";
    public static final String NOTIF_END_REQUEST_SUJETS = "clubdocti-end_req_sujets";
    public static final String NOTIF_END_REQUEST_MESSAGES_SUJET = "clubdocti-end_req_messages_sujet";
    public static final String NOTIF_ERR_REQUEST = "clubdocti-err_req";
    public static final String NOTIF_FAVORIS_ERR = "clubdocti-favoris_err";
    public static final String NOTIF_FAVORIS_OK = "clubdocti-favoris-ok";
    public static final String NOTIF_SIGNALER_ERR = "clubdocti-signaler_err";
    public static final String NOTIF_SIGNALER_OK = "clubdocti-signaler_ok";
    public static final String NOTIF_SMILIES_OK = "clubdocti-smilies_ok";
    public static final String NOTIF_SMILIES_ERR = "clubdocti-smilies_err";
    /**
     * Extra name under which CategoriesTask puts the updated Forum, present only when the request
     * succeeded.
     */
    public static final String KEY_RESULT_CATEGORIES = "KEY_RESULT_CATEGORIES";
    /**
     * results_per_page for topic lists (SujetsTask, DrapeauxTask). MESSAGE_PER_PAGE serves both
     * message pages and the __NB__ placeholder of URL_DRAPEAUX.
     */
    public static final int SUJET_PER_PAGE = 30;
    public static final int MESSAGE_PER_PAGE = 35;

    public static final String INTENT_ACCUEIL = "intent_accueil";
    private static ForumManager instance;
    public final String URL_FORUM = Config.URL_WS + "forums/";
    /**
     * Templates whose __ID_FORUM__, __ID_CATE__, __FLAG__ and __NB__ placeholders are filled with
     * String.replace before the call.
     */
    public static final String URL_CATEGORIES = Config.URL_WS + "forums/__ID_FORUM__/categories/";
    public static final String URL_SOUS_CATEGORIES = Config.URL_WS + "forums/__ID_FORUM__/categories/__ID_CATE__/subcategories/";
    public static final String URL_DRAPEAUX = Config.URL_WS + "forums/flags/__FLAG__/?v=3&results_per_page=__NB__";
    /**
     * Root of the model. The constructor seeds it from the forums cache, ForumsTask refreshes it,
     * and viderCache swaps it for an empty one.
     */
    public Club club;
    /**
     * Created lazily on the first AllDrapeauxTask run. Maps a flag string to the pages fetched so
     * far; resetDrapeaux removes an entry.
     */
    private HashMap<String, DrapeauxResult> mDrapeaux;
    /**
     * Static and overwritten by every getInstance call, so all broadcasts and toasts use whichever
     * context was passed last.
     */
    private static Context mContext;
    /**
     * Stays null until parseSmileys succeeds, and is then replaced as a whole list, never edited
     * in place.
     */
    private List<Smiley> listSmilies;

    /**
     * FIFO of started MessagesTask objects. Tasks leave it only through the size cap in
     * launchMessagesRequest, so the one cancelled there may already have finished.
     */
    public static Queue<MessagesTask> messageTaskPool;

    /**
     * Constructor for Singleton purpose.
     */
    private ForumManager() {
        club = new Club();
        // Cached forums give getListForums data before the network answers; a parse error is only
        // logged.
        JSONObject cacheForums = getCacheForums();

        if(cacheForums != null) {
            try {
                club.updateFromJSONClub(cacheForums);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mContext is assigned before the null check, so an existing instance also switches to the new
     * context. The pool is created only along with a new instance.
     */
    public static ForumManager getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new ForumManager();
            messageTaskPool = new LinkedList<MessagesTask>();
        }

        return instance;
    }

    /**
     * Only the static reference is cleared; the old object's state is not touched, and the next
     * getInstance reloads from the cache.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * The outcome arrives only as a NOTIF_FAVORIS_OK or NOTIF_FAVORIS_ERR broadcast carrying the
     * "isFav" extra; nothing is returned.
     */
    public void executeFavoris(boolean isFav, Sujet sujet){
        Thread favorisThread = new Thread(new FavorisTask(sujet, isFav));
        favorisThread.start();
    }
    public DrapeauxResult getDrapeaux(String flag) {
        // Covers a map that was never created; an unknown flag gives null either way.
        if (mDrapeaux == null || mDrapeaux.get(flag) == null) {
            return null;
        }
        return mDrapeaux.get(flag);
    }

    /**
     * Returns the club's own set, which ForumsTask later updates through club.
     */
    public Set<Forum> getListForums() {
        return club.getListForums();
    }

    public List<Smiley> getListSmilies() {
        return listSmilies;
    }

    /**
     * The returned parent already holds the cached categories. CategoriesTask later updates this
     * same object, and NOTIF_END_REQUEST_CATEGORIES signals when.
     */
    public Forum launchCategoriesRequest(Forum parent) {
        // Load from cache
        JSONObject cacheCategories = getCacheCategories(parent);
        if(cacheCategories != null) {
            try {
                parent.updateFromJSONForum(mContext, cacheCategories);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Offline, the cached data applied above stays in place and only the error broadcast is
        // sent.
        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
            return parent;
        } else {
            Utils.execute(new CategoriesTask(), parent);
        }
        return parent;
    }

    /**
     * Chooses one of three paths. With no parent and no stored result for flags, it loads the
     * first page from URL_DRAPEAUX. With no parent and a stored result, it follows that result's
     * next-page href. With a parent, it loads that forum's topics for the given page. page is used
     * only in the last case.
     */
    public Forum launchDrapeauxRequest(Forum parent, String idRequest, int page, String flags) {

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
            return parent;
        }

        // flags is the map key here, and AllDrapeauxTask stores under the same value, passed as
        // its second parameter.
        if (parent == null && (mDrapeaux == null || mDrapeaux.get(flags) == null)) {
            Utils.execute(new AllDrapeauxTask(), idRequest, flags);
        } else {
            if (parent == null) {
                // If getNextPageHref is empty, AllDrapeauxTask falls back to the first page and
                // replaces the stored result instead of appending.
                Utils.execute(new AllDrapeauxTask(), idRequest, flags, mDrapeaux.get(flags).getNextPageHref());
            } else {
                Utils.execute(new DrapeauxTask(), parent, idRequest, page, flags);

            }
        }

        return parent;
    }

    /**
     * Returns the current set immediately, from the cache or an earlier load; the refreshed set
     * arrives with NOTIF_END_REQUEST_FORUMS.
     */
    public Set<Forum> launchForumsRequest() {
        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
            return getListForums();
        } else {
            Utils.execute(new ForumsTask());
        }
        return getListForums();
    }

    public Sujet launchMessagesRequest(Sujet parent, int page) {
        // Load from cache
        JSONObject cacheMessagesSujet = getCacheMessagesSujet(parent, page);
        if(cacheMessagesSujet != null) {
            try {
                // The cache path passes false as the last argument, while MessagesTask passes true
                // for network data.
                parent.updateFromJSONSujet(mContext, page, cacheMessagesSujet, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
            return parent;
        } else {
            MessagesTask messagesTask = new MessagesTask();
            Utils.execute(messagesTask, parent, page);
            // Adding the task before the size check caps the queue. On the fifth entry the oldest
            // task is removed and cancelled, which leaves four. A cancelled AsyncTask skips
            // onPostExecute, so its page sends no broadcast or toast.
            messageTaskPool.add(messagesTask);
            if (messageTaskPool.size() >= 5) {
                messageTaskPool.remove().cancel(true);

            }
        }
        return parent;
    }

    /**
     * NOTIF_SMILIES_OK can fire twice: once from memory or cache, and again after the network
     * load. Offline with a cache hit, OK is followed by NOTIF_SMILIES_ERR.
     */
    public void launchSmiliesRequest() {

        // A non-empty list in memory is trusted as is; the cache is read only when nothing was
        // loaded yet.
        if (listSmilies == null || listSmilies.isEmpty()) {
            JSONObject cacheSmilies = getCacheSmilies();
            if (cacheSmilies != null) {
                parseSmileys(cacheSmilies);
                mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
            }

        } else {
            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
        }

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
        } else {
            // A plain thread rather than an AsyncTask, so all three broadcasts below are sent from
            // the background thread.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run()  {
                    try {

                        JSONObject smilies = ApiManager.callAPI(Config.URL_WS_CLUB + "smileys/", true, false);
                        // The cache is rewritten only after a successful parse, so a malformed
                        // response never replaces a good cached copy.
                        if (parseSmileys(smilies)) {
                            saveCacheSmilies(smilies);
                            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
                        } else {
                            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
                    }
                }
            });
            t.start();

        }
    }


    /**
     * Items go into a local list that replaces the field only after every entry parsed. A missing
     * "resource" or "resources" throws a NullPointerException that is caught, so false is returned
     * and the previous list is kept.
     */
    private boolean parseSmileys(JSONObject smilies) {
        if (smilies == null) return false;
        List<Smiley> listSmilies = new ArrayList<>();
        try {
            JSONArray listResources = smilies.optJSONObject("resource").optJSONArray("resources");
            for (int i = 0; i < listResources.length(); i++) {
                listSmilies.add(new Smiley(listResources.getJSONObject(i)));
            }
            this.listSmilies = listSmilies;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Categorie launchSousCategoriesRequest(Categorie parent) {
        // Load from cache
        JSONObject cacheSousCategories = getCacheSousCategories(parent);
        if(cacheSousCategories != null) {
            try {
                parent.updateFromJSONSousCategories(mContext, cacheSousCategories);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
            return parent;
        } else {
            Utils.execute(new SousCategorieTask(), parent);
        }
        return parent;
    }

    public SousCategorie launchSujetsRequest(SousCategorie parent, String idRequest, int page, String filter) {
        // A null parent returns null without any broadcast.
        if (parent == null) {
            return parent;
        }

        // The cache is consulted only while this idRequest/page slot is empty. A cache hit
        // broadcasts NOTIF_END_REQUEST_SUJETS + idRequest at once, and SujetsTask sends the same
        // action again later.
        if (parent.getListSujets(idRequest, page) == null || parent.getListSujets(idRequest, page).size() == 0) {
            // Load from cache
            JSONObject cacheSujets = getCacheSujets(parent, idRequest, page, filter);
            if(cacheSujets != null) {
                try {
                    parent.updateFromJSONSousCategories(idRequest, page, cacheSujets);
                    mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS + idRequest));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
            return parent;
        } else {
            Utils.execute(new SujetsTask(), parent, idRequest, page, filter);
        }
        return parent;
    }

    public void notifyBadPost(MessageSujet sujet, String motif) {
        // Runs through AsyncTask.execute directly, not Utils.execute. The outcome is
        // NOTIF_SIGNALER_OK or NOTIF_SIGNALER_ERR.
        new AlertTask().execute(sujet, motif);
    }

    private class FavorisTask implements Runnable{

        private Sujet sujet;
        private boolean isFav;

        public FavorisTask(Sujet sujet, boolean isFav) {
            this.sujet = sujet;
            this.isFav = isFav;
        }

        @Override
        public void run() {
            try{
                // Sends flag_owntopic 3 to add and -1 to remove, along with the id of the first
                // message of page 1. For example, adding with first message id 42 sends
                // {"flag_owntopic":3,"last_post_read_id":42}. Any exception while building or
                // sending the request is reported as NOTIF_FAVORIS_ERR.
                JSONObject fav = ApiManager.callAPIPutWithUrl(sujet.getUrlAPI(), "{\"flag_owntopic\":"+(isFav ? 3 : -1)+",\"last_post_read_id\":"+sujet.getListMessages(1).first().getId()+"}", true);
                if(fav == null){
                    mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR).putExtra("isFav", isFav));
                }else{
                    // A response that parses but carries an "error" key counts as a failure, just
                    // like no response.
                    if (fav.has("error")){
                        mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR).putExtra("isFav", isFav));
                    }else{
                        mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_OK).putExtra("isFav", isFav));
                    }
                }
            }catch (Exception e){
                mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR).putExtra("isFav", isFav));
            }
        }
    }



    /**
     * Expects params[0] to be the MessageSujet and params[1] the reason string. If the topic's API
     * URL is "T/" and the message id is 12, the alert is posted to "T/posts/12/alert/".
     */
    private class AlertTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;
            MessageSujet msg = (MessageSujet) params[0];
            String motif = (String) params[1];
            String url = msg.getParentSujet().getUrlAPI() + "posts/" + msg.getId() + "/alert/";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", motif);

            } catch (Exception e) {
                e.printStackTrace();
            }
            MultipartBody.Builder requestBody = new MultipartBody.Builder();
            requestBody.setType(MultipartBody.FORM);
            // The reason travels as a JSON string {"message": motif} inside the "content" form
            // field. hash_check is added only for a connected user.
            requestBody.addFormDataPart("content", jsonObject.toString());
            if (ConnexionManager.isConnected()) {
                requestBody.addFormDataPart("hash_check", ConnexionManager.getUser().getHash());
            }
            JSONObject res = ApiManager.callAPIPostWithUrl(url, requestBody.build(), true, false);
            // Success needs a non-null response without an "error" key.
            if (res != null && !res.has("error")) {
                result = true;
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                mContext.sendBroadcast(new Intent(NOTIF_SIGNALER_OK));
            } else {
                mContext.sendBroadcast(new Intent(NOTIF_SIGNALER_ERR));
            }
        }

    }

    /**
     * Parameters are idRequest, flag and an optional next-page href. The returned idRequest
     * suffixes the completion broadcast, which is sent whether or not the load succeeded.
     */
    private class AllDrapeauxTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            // A next page is requested only when a third parameter exists and is non-empty;
            // otherwise the first page is fetched.
            boolean next = params.length > 2;
            if (next && params[2].isEmpty()) {
                next = false;
            }
            JSONObject result = ApiManager.callAPI(next ? params[2] : URL_DRAPEAUX.replace("__FLAG__", params[1]).replace("__NB__", String.valueOf(ForumManager.MESSAGE_PER_PAGE)), true, false);
            try {
                if (mDrapeaux == null) {
                    mDrapeaux = new HashMap<>();
                }
                DrapeauxResult drapeaux = mDrapeaux.get(params[1]);
                // Pages are appended only when this is a next-page request and a result already
                // exists. Any other case stores a new DrapeauxResult, which discards pages
                // gathered earlier for that flag.
                if (next && drapeaux != null) {
                    drapeaux.add(result);
                } else {
                    drapeaux = new DrapeauxResult(result);
                    mDrapeaux.put(params[1], drapeaux);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return params[0];
        }

        @Override
        public void onPostExecute(String idRequest) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS_DRAPEAUX + idRequest));
        }

    }

    /**
     * Parameters are the Forum, idRequest, the page as an int, and flags. With flags "x" and page
     * 2, the URL is the forum's API URL + "/topics/x/?page=2&results_per_page=30".
     */
    private class DrapeauxTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            Forum parent = (Forum) params[0];
            JSONObject result = ApiManager.callAPI(parent.getUrlAPI() + "/topics/" + params[3] + "/?page=" + params[2] + "&results_per_page=" + SUJET_PER_PAGE, true, false);
            try {
                // A null response fails here and is caught, but the suffixed broadcast is still
                // sent.
                result = result.getJSONObject("resource");
                parent.updateFromJSONDrapeaux(mContext, (String) params[1], (int) params[2], result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (String) params[1];
        }

        @Override
        public void onPostExecute(String idRequest) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS_DRAPEAUX + idRequest));
        }

    }

    private class ForumsTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {

            JSONObject result = ApiManager.callAPI(URL_FORUM);
            try {
                // Only the "resource" object is cached, which is the same shape the constructor
                // reads back into club.
                result = result.getJSONObject("resource");
                club.updateFromJSONClub(result);
                // Cache forum
                saveCacheForums(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_FORUMS));
        }

    }

    /**
     * Returns the forum only on success, so a failed load broadcasts without the
     * KEY_RESULT_CATEGORIES extra. The Forum extra depends on Forum being Parcelable or
     * Serializable for this putExtra overload.
     */
    private class CategoriesTask extends AsyncTask<Forum, Object, Forum> {

        @Override
        protected Forum doInBackground(Forum... params) {
            JSONObject result = ApiManager.callAPI(URL_CATEGORIES.replace("__ID_FORUM__", params[0].getId()));

            try {
                result = result.getJSONObject("resource");
                params[0].updateFromJSONForum(mContext, result);
                // Cache categories
                saveCacheCategories(params[0], result);
                return params[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Forum result) {
            Intent intent = new Intent(NOTIF_END_REQUEST_CATEGORIES);
            if (result != null) {
                // The extra carries the updated forum; receivers test for its absence to detect
                // failure.
                intent.putExtra(KEY_RESULT_CATEGORIES, result);
            }
            mContext.sendBroadcast(intent);
        }

    }


    /**
     * error is per task and reset at the start of each run. It decides between the two success
     * broadcasts and the topicGetError toast.
     */
    private class MessagesTask extends AsyncTask<Object, Object, String> {

        private boolean error;

        @Override
        protected String doInBackground(Object... params) {
            error = false;
            // params[0] is the Sujet and params[1] the page as an Integer. With page 3, the
            // request adds "posts/?page=3&results_per_page=35&convert_app_url=true" to the topic
            // URL.
            JSONObject result = ApiManager.callAPI(((Sujet) params[0]).getUrlAPI() + "posts/?page=" + params[1] + "&results_per_page=" + MESSAGE_PER_PAGE + "&convert_app_url=true", true, false);
            try {
                result = result.getJSONObject("resource");
                ((Sujet) params[0]).updateFromJSONSujet(mContext, (Integer) params[1], result, true);
                // Cache sujet
                saveCacheMessagesSujet((Sujet) params[0], result, (Integer) params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            // The page number becomes the idRequest suffix, so page 3 also broadcasts
            // NOTIF_END_REQUEST_MESSAGES_SUJET + "3".
            return"" + ((int) params[1]) ;
        }

        @Override
        public void onPostExecute(String idRequest) {
            if(error){
                Toast.makeText(mContext,mContext.getString(R.string.topicGetError),Toast.LENGTH_SHORT).show();
            }else{
                mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_MESSAGES_SUJET));
                mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_MESSAGES_SUJET + idRequest));
            }
        }

    }

    private class SousCategorieTask extends AsyncTask<Categorie, Object, String> {
        @Override
        protected String doInBackground(Categorie... params) {
            // Uses the category's own getUrl rather than URL_SOUS_CATEGORIES. The broadcast is
            // sent even on failure.
            JSONObject result = ApiManager.callAPI(params[0].getUrl() + "/subcategories/");

            try {
                result = result.getJSONObject("resource");
                params[0].updateFromJSONSousCategories(mContext, result);
                // Cache souscategories
                saveCacheSousCategories(params[0], result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SOUS_CATEGORIES));
        }

    }

    private class SujetsTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {

            // Parameters are the SousCategorie, idRequest, the page as an int, and filter. The
            // filter is a URL path segment and also part of the cache key.
            JSONObject result = ApiManager.callAPI(((SousCategorie) params[0]).getUrlApi() + "/topics/" + params[3] + "/?page=" + params[2] + "&results_per_page=" + SUJET_PER_PAGE, true, false);
            try {
                result = result.getJSONObject("resource");
                ((SousCategorie) params[0]).updateFromJSONSousCategories((String) params[1], (int) params[2], result);
                // Cache sujets
                saveCacheSujets((SousCategorie) params[0], result, (String) params[1], (int) params[2], (String) params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (String) params[1];
        }

        @Override
        public void onPostExecute(String result) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS + result));
        }

    }

    /*************************************
     * Cache
     *************************************/

    private static final String CACHE_FILE_DIR = "/Android/data/com.ldf.clubdocti.view";
    /**
     * File names inside CACHE_FILE_DIR. Keyed caches append ids separated by "-" and, for paged
     * data, "." plus the page.
     */
    private static final String CACHE_FOR = "cache-forums";
    private static final String CACHE_CATE = "cache-categories-";
    private static final String CACHE_SOUS_CATE = "cache-souscategories-";
    private static final String CACHE_SUJETS = "cache-sujets-";
    private static final String CACHE_MESSAGES_SUJET = "cache-messagessujet-";
    private static final String CACHE_SMILIES = "cache-smilies";

    private JSONObject getCacheForums() {
        return CacheManager.loadCache(CACHE_FILE_DIR, CACHE_FOR);
    }

    public void saveCacheForums(JSONObject res) {
        CacheManager.createCache(res, CACHE_FILE_DIR, CACHE_FOR);
    }

    private JSONObject getCacheCategories(Forum forum) {
        // Only the categories lookup tolerates a null forum; saveCacheCategories dereferences it
        // directly.
        if(forum == null) return null;
        return CacheManager.loadCache(CACHE_FILE_DIR, CACHE_CATE + forum.getId());
    }

    public void saveCacheCategories(Forum forum, JSONObject res) {
        CacheManager.createCache(res, CACHE_FILE_DIR, CACHE_CATE + forum.getId());
    }

    private JSONObject getCacheSousCategories(Categorie categorie) {
        return CacheManager.loadCache(CACHE_FILE_DIR, CACHE_SOUS_CATE + categorie.getParentForum().getId() + "-" + categorie.getId());
    }

    public void saveCacheSousCategories(Categorie categorie, JSONObject res) {
        CacheManager.createCache(res, CACHE_FILE_DIR, CACHE_SOUS_CATE + categorie.getParentForum().getId() + "-" + categorie.getId());
    }

    private JSONObject getCacheSujets(SousCategorie souscategorie, String idRequest, int page, String filter) {
        // With parent category 4, subcategory 9, filter "all", idRequest "r" and page 2, the key
        // is "cache-sujets-4-9-all-r.2". Any change here must match saveCacheSujets exactly.
        return CacheManager.loadCache(CACHE_FILE_DIR, CACHE_SUJETS + souscategorie.getParentCategorie().getId() + "-" + souscategorie.getId() + "-" + filter + "-" + idRequest+ "." + page);
    }

    public void saveCacheSujets(SousCategorie souscategorie, JSONObject res, String idRequest, int page, String filter) {
        CacheManager.createCache(res, CACHE_FILE_DIR, CACHE_SUJETS + souscategorie.getParentCategorie().getId() + "-" + souscategorie.getId() + "-" + filter + "-" + idRequest+ "." + page);
    }

    private JSONObject getCacheMessagesSujet(Sujet sujet, int page) {
        // A topic without a subcategory has no cache key, so cache lookup is skipped, and saving
        // as well.
        if(sujet.getParentSousCategorie() == null) return null;
        return CacheManager.loadCache(CACHE_FILE_DIR, CACHE_MESSAGES_SUJET + sujet.getParentSousCategorie().getId() + "-" + sujet.getId() + "." + page);
    }

    public void saveCacheMessagesSujet(Sujet sujet, JSONObject res, int page) {
        if(sujet.getParentSousCategorie() == null) return;
        // Uses the same key as getCacheMessagesSujet, e.g. subcategory 9, topic 5, page 1 gives
        // "cache-messagessujet-9-5.1".
        CacheManager.createCache(res, CACHE_FILE_DIR, CACHE_MESSAGES_SUJET + sujet.getParentSousCategorie().getId() + "-" + sujet.getId() + "." + page);
    }

    private JSONObject getCacheSmilies() {
        return CacheManager.loadCache(CACHE_FILE_DIR, CACHE_SMILIES);
    }

    public void saveCacheSmilies(JSONObject res) {
        CacheManager.createCache(res, CACHE_FILE_DIR, CACHE_SMILIES);
    }

    /**
     * Clears club and the cache folder, then drops the singleton, so the next getInstance builds
     * an instance with nothing cached. This object's mDrapeaux and listSmilies keep their
     * contents.
     */
    public void viderCache() {
        // On crée un nouveau Club, vierge !
        this.club = new Club();
        CacheManager.deleteFolderContent(CACHE_FILE_DIR);
        instance = null;
    }

    /**
     * After removal, the next launchDrapeauxRequest with a null parent starts again from the first
     * page for this flag.
     */
    public void resetDrapeaux(String flags) {
        if(mDrapeaux != null && mDrapeaux.get(flags) != null) {
            mDrapeaux.remove(flags);
        }
    }

}
