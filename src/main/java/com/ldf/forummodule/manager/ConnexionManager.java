/*
 * Keeps one shared connection state for the forum client and runs its API calls off the main
 * thread. The state is the signed-in user and a connected flag, held in static fields that every
 * task reads and writes. Each request builds a URL by filling placeholders such as __USER__ in a
 * METHOD_ template and prefixing a Config base URL. It then calls ApiManager and reports the
 * outcome as a broadcast Intent whose action is one of the NOTIF_ constants. A null reply, or one
 * with an "error" key, counts as failure. getInstance must first be called with a non-null
 * Context, because every broadcast goes through that stored context. Results larger than a flag
 * are stored on the User or in this object's search lists, and callers read them back after the OK
 * broadcast.
 */
package com.ldf.forummodule.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.custom.CountingRequestBody;
import com.ldf.forummodule.custom.UpLoadProgressInterceptor;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.dao.SearchResult;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.dialog.DialogProgressFragmentAbs;
import com.ldf.forummodule.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gère la connexion et les requêtes API
 */
public class ConnexionManager {
    /**
     * Relative endpoint paths. VerifyConnection appends METHOD_AUTH and METHOD_SOCIAL_AUTH to
     * Config.URL_WS_CLUB, adding its own query parameters.
     */
    public static final String METHOD_AUTH = "auth";
    public static final String METHOD_SOCIAL_AUTH = "ext_auth";
    /**
     * Broadcast actions that receivers register for. Some are sent with a suffix: the friends-list
     * actions get the list type appended, and the feed actions get "-true" or "-false".
     */
    public static final String NOTIF_ERROR_CONNEXION = "clubdocti-errorconnexion";
    public static final String NOTIF_NOT_CONNECTED = "clubdocti-not-connected";
    public static final String NOTIF_CONNEXION = "clubdocti-connexion";
    public static final String NOTIF_DECONNEXION = "clubdocti-deconnexion";
    public static final String NOTIF_SEND_COMMENT_OK = "clubdocti-comment-ok";
    public static final String NOTIF_SEND_COMMENT_ERR = "clubdocti-comment-err";
    public static final String NOTIF_VIEW_VOTE_OK = "clubdocti-viewvote-ok";
    public static final String NOTIF_VIEW_VOTE_ERR = "clubdocti-viewvote-err";
    public static final String NOTIF_VERIF_OK = "clubdocti-verif-ok";
    public static final String NOTIF_FEED_LIVE_OK = "clubdocti-live-ok";
    public static final String NOTIF_FEED_LIVE_ERR = "clubdocti-live-err";
    public static final String NOTIF_TOPIC_RECHERCHE_OK = "clubdocti-recherche-topic-ok";
    public static final String NOTIF_TOPIC_RECHERCHE_ERR = "clubdocti-recherche-topic-err";
    public static final String NOTIF_ACCOUNT_CREATED = "clubdocti-accountcreated";
    public static final String NOTIF_ACCOUNT_CREATE_ERR = "clubdocti-accounterr";
    public static final String NOTIF_REMOVE_PHOTO_OK = "clubdocti-remove-photo-ok";
    public static final String NOTIF_REMOVE_PHOTO_ERR = "clubdocti-remove-photo-err";
    public static final String NOTIF_REMOVE_MESSAGE_OK = "clubdoctiremove-message-ok";
    public static final String NOTIF_REMOVE_MESSAGE_ERR = "clubdoctiremove-message-err";
    public static final String NOTIF_RELATED_OK = "clubdocti-related-ok";
    public static final String NOTIF_RELATED_ERR = "clubdocti-related-err";
    public static final String NOTIF_AMIS_OK = "clubdocti-amis-ok";
    public static final String NOTIF_AMIS_ERR = "clubdocti-amis-err";
    public static final String NOTIF_POST_MESSAGE_SUJET_OK = "clubdocti-postmessage-ok";
    public static final String NOTIF_POST_MESSAGE_SUJET_ERR = "clubdocti-postmessage-err";
    public static final String NOTIF_POST_MESSAGE_PRIVE_OK = "clubdocti-postmessageprive-ok";
    public static final String NOTIF_POST_MESSAGE_PRIVE_ERR = "clubdocti-postmessageprive-err";
    public static final String NOTIF_POST_TOPIC_OK = "clubdocti-posttopic-ok";
    public static final String NOTIF_POST_TOPIC_ERR = "clubdocti-posttopic-err";
    public static final String NOTIF_POST_NEW_MP_THREAD_OK = "clubdocti-postmpthread-ok";
    public static final String NOTIF_POST_NEW_MP_THREAD_ERR = "clubdocti-postmpthread-err";
    public static final String NOTIF_POST_NOTE_BLOG_OK = "clubdocti-postnoteblog-ok";
    public static final String NOTIF_POST_NOTE_BLOG_ERR = "clubdocti-postnoteblog-err";
    public static final String NOTIF_AMIS_RECHERCHE_OK = "clubdocti-recherche-ami-ok";
    public static final String NOTIF_AMIS_RECHERCHE_ERR = "clubdocti-recherche-ami-err";
    public static final String NOTIF_AVATAR_OK = "clubdocti-avatar-ok";
    public static final String NOTIF_AVATAR_ERR = "clubdocti-avatar-err";
    public static final String NOTIF_SET_AVATAR_OK = "clubdocti-set-avatar-ok";
    public static final String NOTIF_SET_AVATAR_ERR = "clubdocti-set-avatar-err";
    public static final String NOTIF_UPLOAD_OK = "clubdocti-upload-ok";
    public static final String NOTIF_UPLOAD_ERR = "clubdocti-upload-err";
    public static final String NOTIF_MESSAGES_PRIVE_OK = "clubdocti-messagesprive-ok";
    public static final String NOTIF_MESSAGES_PRIVE_ERR = "clubdocti-messagesprive-err";
    public static final String NOTIF_MPTHREAD_OK = "clubdocti-mpthread-ok";
    public static final String NOTIF_MPTHREAD_ERR = "clubdocti-mpthread-err";
    public static final String NOTIF_MESSAGES_OK = "clubdocti-messages-ok";
    public static final String NOTIF_MESSAGES_ERR = "clubdocti-messages-err";


    /**
     * Raw connected flag. removePhoto, sendComment and sendViewVote test it directly, while the
     * public isConnected() also requires a non-null user.
     */
    private static boolean isConnected = false;
    /**
     * Current user, shared by every task. Most tasks dereference it to build URLs or read the
     * hash_check value, so they need a user that was signed in or loaded from cache.
     */
    private static User user = null;
    private static ConnexionManager instance = null;
    public static final String METHOD_USER = "users";
    /**
     * __USER__ is always replaced with user.getPseudoToUse() before the request is sent.
     */
    public static final String METHOD_USER_AVATARS = "users/__USER__/avatars/";
    public static final String METHOD_DEFAULT_AVATARS = "users/@default/avatars/";
    public static final String METHOD_POST_AVATAR = "users/__USER__/avatars/";
    /**
     * Only the part before "page=" is kept. GetFeedLive and GetMPThread rebuild the paging
     * parameters with their own page number and page size.
     */
    public static final String METHOD_GET_FEED_LIVE_ALL = "users/__USER__/friends/feed/all/?page=1&results_per_page=200";
    public static final String METHOD_GET_FEED_LIVE_ME = "users/__USER__/feed/all/?page=1&results_per_page=200";
    public static final String METHOD_POST_TOPIC = "";
    public static final String METHOD_USER_DATA = "users/__USER__/";
    /**
     * __SEARCH__ receives the URL-encoded search text in FriendsRequest.
     */
    public static final String METHOD_SEARCH_AMI = "users/?q=s=__SEARCH__";
    public static final String METHOD_GET_LIST_AMIS = "users/__USER__/friends/";
    public static final String METHOD_POST_MESSAGE_TOPIC = "";
    public static final String METHOD_DELETE_THREAD = "users/__USER__/threads/__THREAD_ID__/";
    public static final String METHOD_NEW_MP_THREAD = "users/__USER__/threads/";
    public static final String METHOD_GET_THREAD = "users/__USER__/threads/__THREAD_ID__/";
    public static final String METHOD_NEW_NOTE_BLOG = "users/__USER__/medias/articles/";
    public static final String METHOD_GET_MESSAGES = "users/__USER__/threads/?page=1&results_per_page=200";
    /**
     * __SEARCH__, __NB__ and __PAGE__ are filled by SearchTask. The forum variant also needs
     * __FORUM__, which is replaced only when a forum id is given.
     */
    public static final String METHOD_SEARCH_TOPIC_GLOBAL = "forums/search/__SEARCH__/?results_per_page=__NB__&page=__PAGE__";
    public static final String METHOD_SEARCH_TOPIC_FORUM = "forums/search/__SEARCH__/?results_per_page=__NB__&page=__PAGE__&search_forums=__FORUM__";
    public static final String METHOD_POST_ALBUM = "users/__USER__/categories/mobile/medias/photos/";


    /**
     * Suffixes that GetAmis appends both to the friends URL and to the NOTIF_AMIS_ actions. The
     * empty CONFIG_AMIS_TOUS therefore gives the bare list URL and the plain action names.
     */
    public static final String CONFIG_AMIS_INVITED = "invited/";
    public static final String CONFIG_AMIS_TO_VALIDATE = "to_validate/";
    public static final String CONFIG_AMIS_TOUS = "";

    /**
     * Page size for private-message threads and for the messages inside a thread. It is used both
     * as results_per_page and in the page-number arithmetic, so the two always agree.
     */
    private static final int NB_MESSAGE_PRIVE = 20;
    /**
     * Page size of the live feed. It is used the same way: for the request and for the totalPage
     * extra.
     */
    private static final int NB_COMMENT = 20;

    /**
     * Static context used for every broadcast. Any non-null context passed to getInstance replaces
     * it.
     */
    private static Context mContext;
    /**
     * Last successful topic-search page. Each SearchTask success replaces it, and a failure leaves
     * the previous list in place.
     */
    private List<SearchResult> listResultTopicSearch;
    private List<Ami> listAmisRecherche;

    /**
     * Set only while manageImageUploading runs, so the progress listener can cancel that upload.
     * It is cleared in the finally block.
     */
    private Call mCancelableCall;

    /**
     * Creates the singleton lazily. Only on creation does it reset the static user and flag, so
     * the first call after erase() starts disconnected, while later calls just refresh the
     * context.
     */
    public static ConnexionManager getInstance(Context context) {
        if (context != null) mContext = context;
        if (instance == null) {
            isConnected = false;
            user = null;
            instance = new ConnexionManager();
        }
        return instance;
    }

    /**
     * Clears only the flag. The user and the instance stay, so a later connect() can reuse the
     * cached user.
     */
    public static void destroy() {
        isConnected = false;
    }

    /**
     * Drops the instance but not the static user. The next getInstance call resets the user while
     * creating a fresh instance.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * Loads the cached user. If one exists, it marks the session connected and broadcasts
     * NOTIF_CONNEXION at once, before the server has checked anything. It then starts a
     * verify-only sign-in that may later sign out. With no cached user, it returns whatever the
     * flag already held.
     */
    public boolean connect() {
        getUserCache();
        if (user != null) {
            isConnected = true;
            mContext.sendBroadcast(new Intent(NOTIF_CONNEXION));
            signIn(user, true);
        }
        return isConnected;
    }

    /**
     * Overwrites the static user with the cache content, including null when nothing is cached.
     */
    public User getUserCache() {
        user = (User) CacheManager.loadCacheObject("/Android/data/com.ldf.clubdocti.view", "User");
        return user;
    }

    public static boolean isConnected() {
        return isConnected && user != null;
    }

    public static boolean isInit() {
        return instance != null;
    }

    public static User getUser() {
        return user;
    }

    /**
     * Sends a blocking multipart POST through its own OkHttpClient, so it must run on a worker
     * thread. It returns the parsed JSON body, or null on an I/O error, a JSON parse error, memory
     * exhaustion or cancellation. An HTTP error status with a JSON body is still returned as JSON.
     */
    private JSONObject manageImageUploading(RequestBody requestBody, String url, final DialogProgressFragmentAbs dialog) {
        JSONObject jsonReception = null;
        CountingRequestBody.Listener listener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // The listener checks for cancellation on every progress callback. Cancelling the
                // call makes execute() throw IOException, which the method turns into a null
                // result.
                if (dialog.isCancelAsked()) {
                    if (mCancelableCall != null && !mCancelableCall.isCanceled()) mCancelableCall.cancel();
                }
                else {
                    // Example: 512000 of 2048000 bytes gives (512000 / 2048000) × 100 = 25.
                    final int pourcent = (int) (((float) bytesWritten / contentLength) * 100f);
                    // The callback runs on the upload thread, so the progress bar is updated
                    // through the dialog's handler.
                    dialog.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog != null && dialog.getDialog() != null)
                                    ((ProgressDialog) dialog.getDialog()).setProgress(pourcent);
                            } catch (ArithmeticException e) {
                                if (dialog != null && dialog.getDialog() != null)
                                    ((ProgressDialog) dialog.getDialog()).setProgress(0);
                            }
                        }
                    });
                }
            }
        };
        // The interceptor feeds the progress listener. The cookie jar only supplies ApiManager's
        // cookies for each URL and discards cookies from the response.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new UpLoadProgressInterceptor(listener))
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        return ApiManager.getCookieForUrl(httpUrl);
                    }
                }).build();

        try {
            // Adds v=2 only when the URL has no v parameter. Example: an avatar URL gets "?v=2",
            // while the album URL keeps the v=3 that uploadImage already set.
            url = Uri.parse(url).getQueryParameter("v") == null ? Uri.parse(url).buildUpon().appendQueryParameter("v", "2").build().toString() : url;
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "")
                    .post(requestBody)
                    .build();
            // The call is stored before execute() so the listener, which runs during the upload,
            // can reach it.
            mCancelableCall = client.newCall(request);
            Response response = mCancelableCall.execute();
            if (response != null) {
                ResponseBody body = response.body();
                // The whole body is read as a string. A body that is not a JSON object raises
                // JSONException, and the method returns null.
                if (body != null) jsonReception = new JSONObject(body.string());
            }
        } catch (IOException e) {
            ApiManager.log("Failed : Bad request IOException " + e.getMessage());
        } catch (JSONException e) {
            ApiManager.log("Failed : Bad request JSONException " + e.getMessage());
        } catch (OutOfMemoryError e) {
            ApiManager.log("Failed : Bad request OutOfMemoryError " + e.getMessage());
        } finally {
            // Cleared on every path, so a later progress callback cannot cancel a call that has
            // already finished.
            mCancelableCall = null;
        }
        return jsonReception;
    }

    public void signIn(User user) {
        signIn(user, false);
    }

    /**
     * verifOnly true re-checks the existing session and keeps the current user object. false makes
     * the given user the current one on success. The user and flag arrive in VerifyConnection as
     * params[0] and params[1].
     */
    public void signIn(User user, boolean verifOnly) {
        Utils.execute(new VerifyConnection(), user, verifOnly);
    }

    /**
     * Clears the cache entry, the cookies, the user and the flag, and erases the forum and user
     * managers. The DECONNEXION broadcast comes last, so receivers already see the disconnected
     * state.
     */
    public void signOut() {
        CacheManager.createCacheObject(null, "/Android/data/com.ldf.clubdocti.view", "User");
        ApiManager.resetCookies();
        user = null;
        isConnected = false;
        ForumManager.erase();
        UserManager.erase();
        mContext.sendBroadcast(new Intent(NOTIF_DECONNEXION));
    }

    /**
     * The argument order matters: CreateUser reads pseudo as params[0], mail as params[1] and
     * password as params[2].
     */
    public void createUser(String pseudo, String mail, String mdp) {
        Utils.execute(new CreateUser(), pseudo, mail, mdp);
    }

    /**
     * Tests the raw flag, not isConnected(). When the flag is false, only NOTIF_NOT_CONNECTED is
     * sent and no request is made.
     */
    public void removePhoto(String href) {
        if (isConnected) {
            new Thread(new RemovePhoto(href)).start();
        } else {
            mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
        }
    }

    public void sendComment(String content, String href) {
        if (isConnected) {
            new Thread(new SendComment(href, content)).start();
        } else {
            mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
        }
    }

    public void sendViewVote(String id, boolean vote, String url, int nombre) {
        if (isConnected) {
            new Thread(new ViewVoteTask(id, vote, url, nombre)).start();
        } else {
            mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
        }
    }

    /**
     * Has no connection check. GetFeedLive dereferences user when it builds the URL.
     */
    public void launchFeedLiveGetting(int page, boolean all) {
        new Thread(new GetFeedLive(page, all)).start();
    }

    /**
     * A null moduleId searches all forums. unique selects 25 results per page instead of 3.
     */
    public void searchTopics(String text, int page, String moduleId, boolean unique) {
        new Thread(new SearchTask(text, page, moduleId, unique)).start();
    }

    /**
     * Returns the stored list itself, or a new empty list before any successful search.
     */
    public List<SearchResult> getSearchResult() {
        if (listResultTopicSearch != null) return listResultTopicSearch;
        else return new ArrayList<SearchResult>();
    }

    /**
     * Posts a new topic to the subcategory's API URL plus "/topics/last/". The form has a JSON
     * "content" part and the user's hash as "hash_check". Any exception, including a missing user,
     * ends in NOTIF_POST_TOPIC_ERR.
     */
    public void postNewTopic(SousCategorie sousCategorie, String titre, String content) {
        new Thread(new Runnable() {
            String url;

            @Override
            public void run() {
                try {
                    url = sousCategorie.getUrlApi() + "/topics/last/";
                    JSONObject jsonSend = new JSONObject();
                    jsonSend.put("title", titre);
                    jsonSend.put("content", content);
                    jsonSend.put("type", "post");
                    // The payload's href repeats the URL it is posted to.
                    jsonSend.put("href", url);

                    JSONObject jsonReceive = null;
                    jsonReceive = ApiManager.callAPIPostWithUrl(url, new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonSend.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build(), true, false);

                    // No reply or an "error" key both count as failure. Nothing from the reply is
                    // kept.
                    if (jsonReceive == null || jsonReceive.has("error"))
                        mContext.sendBroadcast(new Intent(NOTIF_POST_TOPIC_ERR));
                    else mContext.sendBroadcast(new Intent(NOTIF_POST_TOPIC_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_POST_TOPIC_ERR));
                }
            }
        }).start();
    }

    /**
     * Same flow as postNewTopic, with type "article", sent to the current user's articles
     * endpoint.
     */
    public void postNewNoteBlog(String titre, String content) {
        new Thread(new Runnable() {
            String url;

            @Override
            public void run() {
                try {
                    url = Config.URL_WS_CLUB + METHOD_NEW_NOTE_BLOG.replace("__USER__", user.getPseudoToUse());
                    JSONObject jsonSend = new JSONObject();
                    jsonSend.put("title", titre);
                    jsonSend.put("content", content);
                    jsonSend.put("type", "article");
                    jsonSend.put("href", url);

                    JSONObject jsonReceive = null;
                    jsonReceive = ApiManager.callAPIPostWithUrl(url, new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonSend.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build(), true, false);

                    if (jsonReceive == null || jsonReceive.has("error"))
                        mContext.sendBroadcast(new Intent(NOTIF_POST_NOTE_BLOG_ERR));
                    else mContext.sendBroadcast(new Intent(NOTIF_POST_NOTE_BLOG_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_POST_NOTE_BLOG_ERR));
                }
            }
        }).start();
    }

    /**
     * Appends "messages/" to the thread's API URL. The reply is only checked for success, and the
     * thread's stored messages are not updated here.
     */
    public void postMessagePrive(MPThread mpThread, String texte) {
        new Thread(new Runnable() {
            String url;

            @Override
            public void run() {
                try {
                    url = mpThread.getUrlAPI() + "messages/";
                    JSONObject jsonSend = new JSONObject();
                    jsonSend.put("content", texte);
                    jsonSend.put("type", "post");
                    jsonSend.put("href", url);

                    JSONObject jsonReceive = null;
                    jsonReceive = ApiManager.callAPIPostWithUrl(url, new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonSend.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build(), true, false);

                    if (jsonReceive == null || jsonReceive.has("error"))
                        mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_PRIVE_ERR));
                    else mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_PRIVE_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_PRIVE_ERR));
                }
            }
        }).start();
    }

    /**
     * Appends "posts/" to the topic's API URL, using the same form layout and success test as the
     * other posting methods.
     */
    public void postMessageSujet(Sujet sujet, String texte) {
        new Thread(new Runnable() {
            String url;

            @Override
            public void run() {
                try {
                    url = sujet.getUrlAPI() + "posts/";
                    JSONObject jsonSend = new JSONObject();
                    jsonSend.put("content", texte);
                    jsonSend.put("type", "post");
                    jsonSend.put("href", url);

                    JSONObject jsonReceive = null;
                    jsonReceive = ApiManager.callAPIPostWithUrl(url, new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonSend.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build(), true, false);

                    if (jsonReceive == null || jsonReceive.has("error"))
                        mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_SUJET_ERR));
                    else mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_SUJET_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_SUJET_ERR));
                }
            }
        }).start();
    }

    /**
     * arrayIdDestinaires must be JSON array text, for example "[12,34]". Malformed text throws
     * JSONException and ends in NOTIF_POST_NEW_MP_THREAD_ERR.
     */
    public void postNewMessagePriveThread(String arrayIdDestinaires, String titre, String texte) {
        new Thread(new Runnable() {
            String url;

            @Override
            public void run() {
                try {
                    url = Config.URL_WS_CLUB + METHOD_NEW_MP_THREAD.replace("__USER__", user.getPseudoToUse());
                    JSONObject jsonSend = new JSONObject();
                    jsonSend.put("title", titre);
                    jsonSend.put("content", texte);
                    jsonSend.put("type", "thread");
                    jsonSend.put("href", url);
                    // The recipients are sent as a parsed array, not as a string.
                    jsonSend.put("recipients", new JSONArray(arrayIdDestinaires));

                    JSONObject jsonReceive = null;
                    jsonReceive = ApiManager.callAPIPostWithUrl(url, new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonSend.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build(), true, false);

                    if (jsonReceive == null || jsonReceive.has("error"))
                        mContext.sendBroadcast(new Intent(NOTIF_POST_NEW_MP_THREAD_ERR));
                    else mContext.sendBroadcast(new Intent(NOTIF_POST_NEW_MP_THREAD_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_POST_NEW_MP_THREAD_ERR));
                }
            }
        }).start();
    }

    public void getRelatedRessource(LiveItem live) {
        new Thread(new getRelatedRessource(live)).start();
    }

    /**
     * On success the avatar list replaces the one stored on the user before NOTIF_AVATAR_OK is
     * sent. Receivers then read it from the user.
     */
    public void launchAvatarsGetting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.URL_WS_CLUB + METHOD_USER_AVATARS.replace("__USER__", user.getPseudoToUse());
                JSONObject jsonReceive = ApiManager.callAPI(url, true, false);
                if (jsonReceive == null || jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_AVATAR_ERR));
                } else {
                    try {
                        // Expects the list under resource.resources. A different shape raises an
                        // exception and ends in NOTIF_AVATAR_ERR.
                        JSONArray array = jsonReceive.getJSONObject("resource").getJSONArray("resources");
                        List<AvatarItem> avatars = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            avatars.add(new AvatarItem(array.getJSONObject(i)));
                        }
                        user.setListAvatars(avatars);
                        mContext.sendBroadcast(new Intent(NOTIF_AVATAR_OK));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_AVATAR_ERR));
                    }
                }
            }
        }).start();
    }


    /**
     * Shows the dialog on the calling thread, then uploads on a worker. The bitmap is sent as a
     * PNG file part named "file", with a JSON "content" part and "hash_check". An avatar goes to
     * the avatar endpoint, and a photo goes to the mobile album with v=3. The bitmap is recycled
     * on every path, so the caller must not reuse it.
     */
    public void uploadImage(final AppCompatActivity activity, final Bitmap bitmap, final String fileName, final boolean avatar, final DialogProgressFragmentAbs dialog) {
        dialog.show(activity.getSupportFragmentManager(), "Progress");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url;
                    if (!avatar) {
                        url = Config.URL_WS_CLUB + METHOD_POST_ALBUM.replace("__USER__", user.getPseudoToUse());
                        // Setting v=3 here makes manageImageUploading keep it instead of adding
                        // its default v=2.
                        url = Uri.parse(url).getQueryParameter("v") == null ? Uri.parse(url).buildUpon().appendQueryParameter("v", "3").build().toString() : url;
                    } else {
                        url = Config.URL_WS_CLUB + METHOD_POST_AVATAR.replace("__USER__", user.getPseudoToUse());
                    }
                    JSONObject json = new JSONObject();
                    json.put("type", avatar ? "avatar" : "photo");
                    json.put("description", "");
                    json.put("href", url);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is encoded fully in memory, so the multipart body holds the whole
                    // image as a byte array.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();

                    JSONObject jsonReceive;
                    MultipartBody.Builder builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("content", json.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + fileName + ".png\""),
                                    RequestBody.create(MediaType.parse("image/png"), imageBytes));
                    jsonReceive = manageImageUploading(builder.build(), url, dialog);
                    // Dismissed before the result broadcast. The catch below also dismisses it, so
                    // the dialog closes on failure too.
                    dialog.dismissAllowingStateLoss();
                    if (jsonReceive == null || jsonReceive.has("error"))
                        mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_ERR));
                    else {
                        // An avatar success carries its "tns1" value as the "url" extra, and a
                        // photo success carries "embed_bbcode" as the "bbCode" extra. A missing
                        // field still sends OK, with an empty string.
                        if (avatar) {
                            String tns1 = "";
                            try {
                                tns1 = jsonReceive.getJSONObject("resource").getString("tns1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_OK).putExtra("url", tns1));
                        } else {
                            String bbcode = "";
                            try {
                                bbcode = jsonReceive.getJSONObject("resource").getString("embed_bbcode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_OK).putExtra("bbCode", bbcode));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismissAllowingStateLoss();
                    mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_ERR));
                } finally {
                    if (bitmap != null) bitmap.recycle();
                }
            }
        }).start();
    }

    /**
     * Marks an existing avatar as current with a PUT of is_current true to its id URL. Success
     * also sends NOTIF_UPLOAD_OK with the avatar's tns1, so upload listeners refresh as they do
     * after a new upload.
     */
    public void setAvatar(final AvatarItem avatarItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonReceive;
                jsonReceive = ApiManager.callAPIPutWithUrl(Config.URL_WS_CLUB + METHOD_POST_AVATAR.replace("__USER__", user.getPseudoToUse()) + avatarItem.getId() + "/",
                        "{\"is_current\": true}", true);
                if (jsonReceive == null || jsonReceive.has("error"))
                    mContext.sendBroadcast(new Intent(NOTIF_SET_AVATAR_ERR));
                else {
                    mContext.sendBroadcast(new Intent(NOTIF_SET_AVATAR_OK));
                    mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_OK).putExtra("url", avatarItem.getTns1()));
                }
            }
        }).start();
    }

    /**
     * Runs one page of a topic search. Each broadcast carries the text, page and forum, so
     * receivers can match the result to their query.
     */
    private class SearchTask implements Runnable {
        private String texte;
        private int page;
        private String forum;
        private String nb;

        public SearchTask(String texte, int page, String forum, boolean unique) {
            this.texte = texte;
            this.page = page;
            this.forum = forum;
            // Kept as text because it is inserted into the URL and parsed back for the page count.
            this.nb = unique ? "25" : "3";
        }

        @Override
        public void run() {
            String url = Config.URL_WS + (forum == null ? METHOD_SEARCH_TOPIC_GLOBAL : METHOD_SEARCH_TOPIC_FORUM)
                    .replace("__SEARCH__", URLEncoder.encode(texte))
                    .replace("__PAGE__", String.valueOf(page))
                    .replace("__NB__", nb);
            // Only the forum template contains __FORUM__, so the global template is left
            // unchanged.
            if (forum != null) url = url.replace("__FORUM__", forum);
            JSONObject jsonReceive = ApiManager.callAPI(url, true, false);

            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_ERR)
                        .putExtra("text", texte)
                        .putExtra("page", page)
                        .putExtra("forum", forum)
                );
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_ERR)
                            .putExtra("text", texte)
                            .putExtra("page", page)
                            .putExtra("forum", forum)
                    );
                } else {
                    try {
                        // This endpoint puts "resources" at the top level, unlike the
                        // resource.resources shape used elsewhere here.
                        JSONArray array = jsonReceive.getJSONArray("resources");
                        List<SearchResult> results = new ArrayList<SearchResult>();
                        for (int i = 0; i < array.length(); i++) {
                            SearchResult searchResult = new SearchResult(array.getJSONObject(i));
                            results.add(searchResult);
                        }
                        listResultTopicSearch = results;

                        // Ceiling division of the result count by the page size. Example: 51
                        // results at 25 per page gives 50 / 25 + 1 = 3. Counts of 0 through 25
                        // give 1, which becomes -1, so -1 means at most one page.
                        int nbTotal = (jsonReceive.getInt("results_count") - 1) / Integer.parseInt(nb) + 1;
                        if (nbTotal <= 1) nbTotal = -1;
                        mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_OK)
                                .putExtra("text", texte)
                                .putExtra("page", page)
                                .putExtra("forum", forum)
                                .putExtra("maxPage", nbTotal)
                        );
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_ERR)
                                .putExtra("text", texte)
                                .putExtra("page", page)
                                .putExtra("forum", forum)
                        );
                    }
                }
            }
        }
    }

    /**
     * Creates an account from pseudo, mail and password. On success it stores a user built from
     * the pseudo and the hashed password as current and cached. onPostExecute then sets the flag
     * and broadcasts.
     */
    private class CreateUser extends AsyncTask<Object, Object, Boolean> {
        private JSONObject jsonReceive = null;

        @Override
        protected Boolean doInBackground(Object... params) {
            JSONObject jsonSend = new JSONObject();
            try {
                jsonSend.put("pseudo", params[0]);
                jsonSend.put("password", params[2]);
                jsonSend.put("href", Config.URL_WS_CLUB + "/users/");
                jsonSend.put("type", "user");
                jsonSend.put("email", params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The form has no hash_check part because no user exists yet.
            jsonReceive = ApiManager.callAPIPost(METHOD_USER, new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("content", jsonSend.toString())
                    .build(), false, true);
            if (jsonReceive == null) {
                return false;
            } else {
                if (jsonReceive.has("error")) {
                    return false;
                } else {
                    // The cached user keeps a hash of the password computed with Config.HASH_TYPE,
                    // not the raw password. A malformed "resource" still returns true, with that
                    // bare user left uncached.
                    user = new User(((String) params[0]), Utils.getHash(((String) params[2]).getBytes(), Config.HASH_TYPE));
                    try {
                        user.updateUser(jsonReceive.getJSONObject("resource"));
                        CacheManager.createCacheObject(user, "/Android/data/com.ldf.clubdocti.view", "User");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground, so the flag and broadcasts follow the
            // stored user.
            if (result) {
                isConnected = true;
                mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATED));
                mContext.sendBroadcast(new Intent(NOTIF_CONNEXION));
            } else {
                // A null reply is reported with "reseau" true. A server error whose text contains
                // "406" adds an extra flag next to "reseau" false. Any other server error sends
                // only "reseau" false.
                if (jsonReceive == null) {
                    mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATE_ERR)
                            .putExtra("reseau", true)); //erreur réseau
                } else {
                    if (jsonReceive.has("error") && jsonReceive.toString().contains("406")) { //format yopmail interdit
                        mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATE_ERR)
                                .putExtra("reseau", false)
                                .putExtra("yopmail", true));

                    } else {
                        mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATE_ERR)
                                .putExtra("reseau", false)); //Autre erreur du serveur
                    }
                }
            }
        }
    }

    /**
     * Checks credentials with the server. A user without a uid uses password auth with form
     * fields. Otherwise social auth is used with a JSON "content" part, and the client is google
     * unless a Facebook token is present.
     */
    private class VerifyConnection extends AsyncTask<Object, Object, Boolean> {
        /**
         * Assigned only once a reply arrives. After a network failure it stays false, and the task
         * sends NOTIF_ERROR_CONNEXION in both modes.
         */
        private boolean verifOnly;
        /**
         * Set only when the server answered with an error, not after a network failure.
         */
        private boolean unauthorized = false;

        @Override
        protected Boolean doInBackground(Object... params) {
            User pUser = (User) params[0];
            JSONObject jsonReceive;
            if (pUser.getUid() == null) {
                String url = Config.URL_WS_CLUB + METHOD_AUTH;
                // identifiants dans le corps du POST, pas dans l'URL
                jsonReceive = ApiManager.callAPIPostWithUrl(Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("connected", "3")
                        .appendQueryParameter("max_domain", "2")
                        .build().toString(), new FormBody.Builder()
                        .add("pseudo", pUser.getPseudoDisplay())
                        .add("password", pUser.getMdp())
                        .build(), false, true);
            } else {
                String method;
                // The client value is chosen by whether a Facebook token is present, and it also
                // decides the Facebook fields added below.
                if (pUser.getFbAccessToken() == null) method = "google";
                else method = "facebook";
                String url = Config.URL_WS_CLUB + METHOD_SOCIAL_AUTH;
                url = Uri.parse(url).buildUpon()
                        .appendQueryParameter("client", method)
                        .build().toString();
                JSONObject jsonSend = new JSONObject();
                try {
                    jsonSend.put("birthday", "");
                    jsonSend.put("city", "");
                    jsonSend.put("country", "");
                    jsonSend.put("email", pUser.getEmail());
                    if (method.equals("facebook")) {
                        jsonSend.put("facebook_name", "");
                        jsonSend.put("facebook_token", pUser.getFbAccessToken());
                    }
                    jsonSend.put("first_name", pUser.getFirstName());
                    // force_join is always sent as "1". The fields sent as empty strings are never
                    // filled from the user.
                    jsonSend.put("force_join", "1");
                    jsonSend.put("last_name", pUser.getLastName());
                    jsonSend.put("postcode", "");
                    jsonSend.put("pseudo", pUser.getPseudoDisplay());
                    jsonSend.put("sex", String.valueOf(pUser.getGender()));
                    jsonSend.put("uid", pUser.getUid());

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                jsonReceive = ApiManager.callAPIPostWithUrl(url, new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("content", jsonSend.toString())
                        .build(), false, true);
            }
            if (jsonReceive == null) {
                return false;
            } else {
                verifOnly = (boolean) params[1];
                if (jsonReceive.has("error")) {
                    unauthorized = true;
                    // An explicit error wipes the cached user, so the next connect() finds no user
                    // to restore.
                    CacheManager.createCacheObject(null, "/Android/data/com.ldf.clubdocti.view", "User");
                    return false;
                } else {
                    // In verify-only mode the already-current user is updated instead. If that
                    // user is null, nothing is refreshed or cached.
                    if (!verifOnly) user = pUser;
                    try {
                        if (user != null) {
                            user.updateUser(jsonReceive.getJSONObject("resource"));
                            CacheManager.createCacheObject(user, "/Android/data/com.ldf.clubdocti.view", "User");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Success sends NOTIF_CONNEXION, or NOTIF_VERIF_OK in verify-only mode. A rejected
            // verify-only check calls signOut(), which broadcasts NOTIF_DECONNEXION. A rejected
            // full sign-in and a network failure both send NOTIF_ERROR_CONNEXION, and a network
            // failure leaves the flag as it was.
            if (result) {
                isConnected = true;
                if (!verifOnly) mContext.sendBroadcast(new Intent(NOTIF_CONNEXION));
                else mContext.sendBroadcast(new Intent(NOTIF_VERIF_OK));
            } else {
                if (unauthorized) {
                    isConnected = false;
                    if (verifOnly) {
                        signOut();
                    } else {
                        mContext.sendBroadcast(new Intent(NOTIF_ERROR_CONNEXION));
                    }
                } else mContext.sendBroadcast(new Intent(NOTIF_ERROR_CONNEXION));
            }
        }
    }

    /**
     * href is the full URL of the photo resource and is sent as a DELETE with no body.
     */
    private class RemovePhoto implements Runnable {
        String href;

        public RemovePhoto(String href) {
            this.href = href;
        }

        @Override
        public void run() {
            JSONObject jsonReceive = ApiManager.callAPIDel(href, null);
            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_REMOVE_PHOTO_ERR));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_REMOVE_PHOTO_ERR));
                } else {
                    mContext.sendBroadcast(new Intent(NOTIF_REMOVE_PHOTO_OK));
                }
            }
        }
    }

    /**
     * Deletes a whole private-message thread, using the current user's pseudo and the thread id.
     */
    private class RemoveMessagePrive implements Runnable {
        private MPThread mpThread;

        public RemoveMessagePrive(MPThread mPThread) {
            this.mpThread = mPThread;
        }

        @Override
        public void run() {
            String url = Config.URL_WS_CLUB + METHOD_DELETE_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", mpThread.getId() + "");
            JSONObject jsonReceive = ApiManager.callAPIDel(url, null);
            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_REMOVE_MESSAGE_ERR));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_REMOVE_MESSAGE_ERR));
                } else {
                    mContext.sendBroadcast(new Intent(NOTIF_REMOVE_MESSAGE_OK));
                }
            }
        }
    }

    /**
     * Fetches the comments of a live item. The OK broadcast carries the item, the "resource"
     * object as JSON text and the item's owner pseudo, so the receiver can work without another
     * request.
     */
    private class getRelatedRessource implements Runnable {
        private LiveItem live;

        public getRelatedRessource(LiveItem live) {
            this.live = live;
        }

        @Override
        public void run() {
            String url = live.getUrlComment();
            JSONObject jsonReceive = ApiManager.callAPI(url, true, false);
            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_RELATED_ERR));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_RELATED_ERR));
                } else {
                    mContext.sendBroadcast(new Intent(NOTIF_RELATED_OK)
                            .putExtra("live", live)
                            .putExtra("json", jsonReceive.optJSONObject("resource").toString())
                            .putExtra("pseudo", live.getOwnerToUse()));
                }
            }
        }
    }

    /**
     * -1 asks GetMPThread to work out the next page from the threads already loaded.
     */
    public void launchMPThreadGetting() {
        launchMPThreadGetting(-1);
    }

    public void launchMPThreadGetting(int pageForced) {
        new Thread(new GetMPThread(pageForced)).start();
    }

    public void launchMessagePriveRemoving(MPThread mpThread) {
        new Thread(new RemoveMessagePrive(mpThread)).start();
    }

    public void launchMessagesPriveGetting(MPThread mpThread, int pageForced) {
        new Thread(new GetMessagesPrive(mpThread, pageForced)).start();
    }

    /**
     * method is expected to be one of the CONFIG_AMIS_ suffixes. It picks the list and the
     * broadcast action.
     */
    public void launchAmisGetting(String method) {
        new Thread(new GetAmis(method)).start();
    }

    private class GetAmis implements Runnable {
        private String type;

        public GetAmis(String type) {
            this.type = type;
        }

        @Override
        public void run() {
            String url = Config.URL_WS_CLUB + METHOD_GET_LIST_AMIS.replace("__USER__", user.getPseudoToUse()) + type;
            JSONObject jsonReceive = ApiManager.callAPI(url, true, false);
            if (jsonReceive == null) {
                // Example: type "invited/" gives the action NOTIF_AMIS_ERR + "invited/", so each
                // list has its own receivers.
                mContext.sendBroadcast(new Intent(NOTIF_AMIS_ERR + type));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_AMIS_ERR + type));
                } else {
                    try {
                        JSONArray array = jsonReceive.getJSONObject("resource").getJSONArray("resources");
                        List<Ami> amis = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Ami ami = new Ami(array.getJSONObject(i));
                            amis.add(ami);
                        }
                        // Stored on the user under its type, replacing that list before the OK
                        // broadcast.
                        user.setListeAmis(amis, type);
                        mContext.sendBroadcast(new Intent(NOTIF_AMIS_OK + type));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_AMIS_ERR + type));
                    }
                }
            }
        }
    }

    /**
     * Loads one page of a thread's messages. pageForced counts back from the newest page: 1 is the
     * last page, 2 the one before it, and so on.
     */
    private class GetMessagesPrive implements Runnable {
        private MPThread mpThread;
        private int pageForced;

        public GetMessagesPrive(MPThread mpThread, int pageForced) {
            this.mpThread = mpThread;
            this.pageForced = pageForced;
        }

        @Override
        public void run() {
            // A thread known only by its id has no title yet. Its header is fetched and the thread
            // is built first, because the page arithmetic below needs its message count. An
            // unsupported-options error is ignored, and loading continues.
            if (mpThread.getTitre() == null) {
                String url = Config.URL_WS_CLUB + METHOD_GET_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", mpThread.getId() + "");
                JSONObject jsonReceive = ApiManager.callAPI(url + "?convert_app_url=true", true, false);
                if (jsonReceive == null) {
                    mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR));
                    return;
                } else {
                    if (jsonReceive.has("error")) {
                        mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR));
                        return;
                    } else {
                        try {
                            mpThread.construct(mContext, jsonReceive.optJSONObject("resource"));
                        } catch (Forum.UnsupportedOptionsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Index of the last page. Example: 45 messages at 20 per page gives 44 / 20 + 1 = 3.
            // pageForced 1 then requests page 3, and pageForced 2 requests page 2. With 0 messages
            // the result is 1.
            int page = (mpThread.getNbMessage() - 1) / NB_MESSAGE_PRIVE + 1;
            String url = Config.URL_WS_CLUB + METHOD_GET_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", mpThread.getId() + "");
            url += "messages/?page=" + (page + 1 - pageForced) + "&results_per_page=" + NB_MESSAGE_PRIVE + "&convert_app_url=true";
            JSONObject jsonReceive = ApiManager.callAPI(url, true, false);
            if (jsonReceive == null) {
                // The "page" extra on failure is pageForced - 1, but never below 1, so the
                // receiver can step its page counter back.
                mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR).putExtra("page", pageForced == 1 ? 1 : pageForced - 1));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR).putExtra("page", pageForced == 1 ? 1 : pageForced - 1));
                } else {
                    try {
                        int totalCount = jsonReceive.getJSONObject("resource").optInt("results_count", -1);
                        JSONArray array = jsonReceive.getJSONObject("resource").getJSONArray("resources");
                        // The TreeSet orders messages by MessagePrive's own ordering and keeps
                        // only one of any equal pair. A message that fails to parse is skipped
                        // without failing the page.
                        SortedSet<MessagePrive> messages = new TreeSet<MessagePrive>();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                messages.add(new MessagePrive(mContext, array.getJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mpThread.setListMessagesPrive(messages, pageForced);
                        // A missing results_count defaults to -1, and (-1 - 1) / 20 + 1 gives 1
                        // page.
                        mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_OK)
                                .putExtra("totalPage", (totalCount - 1) / NB_MESSAGE_PRIVE + 1)
                                .putExtra("page", pageForced)
                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR)
                                .putExtra("page", pageForced == 1 ? 1 : pageForced - 1));
                    }
                }

            }
        }
    }

    /**
     * Loads one page of the user's private-message threads and stores it on the user under that
     * page number.
     */
    private class GetMPThread implements Runnable {
        private int pageForced;

        public GetMPThread(int pageForced) {
            this.pageForced = pageForced;
        }

        @Override
        public void run() {
            if (user == null) return;
            // Example: 40 threads already loaded gives 40 / 20 + 1 = 3. The field is overwritten,
            // so the storage call below uses the same page that was requested.
            int page = user.getListMPThread().size() / NB_MESSAGE_PRIVE + 1;
            if (pageForced == -1) pageForced = page;
            String url = Config.URL_WS_CLUB + METHOD_GET_MESSAGES.replace("__USER__", user.getPseudoToUse());
            // Rebuilds the paging, for example "…?page=1&results_per_page=200" becomes
            // "…?page=3&results_per_page=20".
            if (url.contains("page=")) {
                url = url.split("page=")[0] + "page=" + pageForced + "&results_per_page=" + NB_MESSAGE_PRIVE;
            }
            JSONObject jsonReceive = ApiManager.callAPI(url + "&convert_app_url=true", true, false);
            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_ERR));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_ERR));
                } else {
                    try {
                        JSONArray array = jsonReceive.getJSONObject("resource").getJSONArray("resources");
                        List<MPThread> mpThreads = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                MPThread mPThread = new MPThread(mContext, array.getJSONObject(i));
                                mpThreads.add(mPThread);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Checked again because signOut may clear the user while the request is
                        // running. In that case the task ends with no broadcast.
                        if (user == null) return;
                        user.setMessagesPrive(mpThreads, pageForced);
                        int totalCount = jsonReceive.getJSONObject("resource").optInt("results_count", -1);
                        // The unread count defaults to 0 when the field is absent.
                        int count_unread = jsonReceive.getJSONObject("resource").optInt("nb_unread_thread", 0);
                        mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_OK)
                                .putExtra("count", totalCount)
                                .putExtra("count_unread", count_unread)
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_ERR));
                    }
                }
            }
        }
    }

    /**
     * Posts a comment as a raw JSON body, not a multipart form, and sends no hash_check. href is
     * both the target URL and the payload's href.
     */
    private class SendComment implements Runnable {
        String comment, href;

        public SendComment(String href, String comment) {
            this.comment = comment;
            this.href = href;
        }

        @Override
        public void run() {
            JSONObject json = new JSONObject();
            try {
                json.put("content", comment);
                json.put("href", href);
                json.put("type", "comment");
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jsonReceive = null;
            RequestBody body;
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            jsonReceive = ApiManager.callAPIPostWithUrl(href, body, true, false);

            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_SEND_COMMENT_ERR));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_SEND_COMMENT_ERR));
                } else {
                    mContext.sendBroadcast(new Intent(NOTIF_SEND_COMMENT_OK));
                }
            }
        }
    }

    /**
     * The client computes the new total: the PUT sets number_of_votes or number_of_views to
     * nombreBefore + 1. Example: 7 with vote true sends {"number_of_votes":8}, and the OK
     * broadcast carries nombre 8 and the id.
     */
    private class ViewVoteTask implements Runnable {
        private String url;
        private boolean vote;
        private String id;
        private int nombreBefore;

        public ViewVoteTask(String id, boolean vote, String url, int nombreBefore) {
            this.id = id;
            this.vote = vote;
            this.url = url;
            this.nombreBefore = nombreBefore;
        }

        @Override
        public void run() {
            JSONObject jsonReceive = null;
            int nombre = nombreBefore + 1;
            String jsonStringToSend = "{\"" + (vote ? "number_of_votes" : "number_of_views") + "\":" + (nombre) + "}";
            jsonReceive = ApiManager.callAPIPutWithUrl(url, jsonStringToSend, true);
            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_VIEW_VOTE_ERR)
                        .putExtra("isVote", vote));
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_VIEW_VOTE_ERR)
                            .putExtra("isVote", vote));
                } else {
                    mContext.sendBroadcast(new Intent(NOTIF_VIEW_VOTE_OK)
                            .putExtra("isVote", vote)
                            .putExtra("nombre", nombre)
                            .putExtra("id", id)
                    );
                }
            }
        }
    }

    /**
     * Loads one page of either the friends' feed (all true) or the user's own feed.
     */
    private class GetFeedLive implements Runnable {
        private boolean all;
        private int pageForced;

        public GetFeedLive(int pageForced, boolean all) {
            this.all = all;
            this.pageForced = pageForced;
        }

        @Override
        public void run() {
            String url = Config.URL_WS_CLUB + (all ? METHOD_GET_FEED_LIVE_ALL : METHOD_GET_FEED_LIVE_ME).replace("__USER__", user.getPseudoToUse());
            // Rebuilds the paging with pageForced and NB_COMMENT, in the same way GetMPThread
            // does.
            if (url.contains("page="))
                url = url.split("page=")[0] + "page=" + pageForced + "&results_per_page=" + NB_COMMENT;
            JSONObject jsonReceive = ApiManager.callAPI(url, true, false);

            if (jsonReceive == null) {
                // The action ends in "-true" or "-false", so the two feeds are delivered to
                // separate receivers.
                mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_ERR + "-" + all)
                        .putExtra("page", pageForced == 1 ? 1 : pageForced - 1)
                );
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_ERR + "-" + all)
                            .putExtra("page", pageForced == 1 ? 1 : pageForced - 1)
                    );
                } else {
                    try {
                        JSONArray array = jsonReceive.getJSONObject("resource").getJSONArray("resources");
                        List<LiveItem> lives = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                LiveItem live = new LiveItem(mContext, user.getPseudoToUse(), array.getJSONObject(i));
                                if (live.getType() != LiveItem.Type.FRIEND_COMMENT)
                                    lives.add(live); //rejette les commentaires d'ami
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Stored per page and per feed kind. Friend-comment items dropped above
                        // are counted in totalCount but not stored.
                        user.setListeFeedLive(lives, pageForced, all);
                        int totalCount = jsonReceive.getJSONObject("resource").optInt("results_count", -1);
                        mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_OK + "-" + all)
                                .putExtra("totalPage", (totalCount - 1) / NB_COMMENT + 1)
                                .putExtra("page", pageForced)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_ERR + "-" + all)
                                .putExtra("page", pageForced == 1 ? 1 : pageForced - 1)
                        );
                    }
                }
            }
        }
    }

    public void getFriendsRequest(String search) {
        new Thread(new FriendsRequest(search)).start();
    }

    /**
     * Searches users by text. The results are kept in listAmisRecherche, and the broadcast carries
     * the searched text.
     */
    private class FriendsRequest implements Runnable {
        private String search;

        public FriendsRequest(String search) {
            this.search = search;
        }

        @Override
        public void run() {
            String url = Config.URL_WS_CLUB + METHOD_SEARCH_AMI.replace("__SEARCH__", URLEncoder.encode(search));
            JSONObject jsonReceive = ApiManager.callAPI(url, true, false);
            if (jsonReceive == null) {
                mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_ERR)
                        .putExtra("text", search)
                );
            } else {
                if (jsonReceive.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_ERR)
                            .putExtra("text", search));
                } else {
                    try {
                        JSONArray array = jsonReceive.getJSONObject("resource").getJSONArray("resources");
                        List<Ami> amis = new ArrayList<Ami>();
                        for (int i = 0; i < array.length(); i++) {
                            Ami ami = new Ami(array.getJSONObject(i));
                            amis.add(ami);
                        }
                        // Replaced only on success, so a failed search leaves the earlier results
                        // readable.
                        listAmisRecherche = amis;
                        mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_OK).putExtra("text", search));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_ERR).putExtra("text", search));
                    }
                }
            }
        }
    }

    /**
     * Returns the last search results, or a new empty list if none have been stored.
     */
    public List<Ami> getFriendsRequest() {
        if (listAmisRecherche != null) return listAmisRecherche;
        else return new ArrayList<Ami>();
    }

    /**
     * Lets callers replace or clear the stored search results, for example before starting a new
     * search.
     */
    public void setListAmisRecherche(List<Ami> listAmisRecherche) {
        this.listAmisRecherche = listAmisRecherche;
    }

    /**
     * Sends the three push preferences from the user as one JSON PUT, for example
     * {"push_new_thread":true,"push_friend_request":false,"push_new_media_comment":true}. The
     * reply is ignored, and no broadcast is sent.
     */
    public void updatePrefs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.URL_WS_CLUB + METHOD_USER_DATA.replace("__USER__", user.getPseudoToUse());
                String json = "{\"push_new_thread\":" + user.isPushMessage() + ",\"push_friend_request\":" + user.isPushFriend() + ",\"push_new_media_comment\":" + user.isPushComment() + "}";
                ApiManager.callAPIPutWithUrl(url, json, true);
            }
        }).start();
    }

}
