/*
 * Sends GET, POST, PUT and DELETE requests through one shared OkHttpClient and turns each reply
 * into a JSONObject. Every public call builds a Request.Builder and passes it to call. call can
 * add a Cookie header from the in-memory list, then runs the request synchronously on the calling
 * thread. It can store the reply's cookies, then parses the body. The cookie list is static state
 * shared by all callers, and every access synchronizes on it.
 */
package com.ldf.forummodule.manager;

import android.util.Log;

import com.ldf.forummodule.config.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appels HTTP de l'API : un seul client, les cookies gardés en mémoire.
 * Réponse hors 2xx : {"error": message, "error_code": statut} ; null si pas de réponse ou pas de JSON.
 */
public class ApiManager {
    private static final String TAG = "ApiManager";
    /**
     * Content type of the string bodies sent by PUT and DELETE.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Holds only cookies from replies of calls made with saveCookies true, at most one per name,
     * domain and path.
     */
    private static final List<Cookie> cookies = new ArrayList<>();

    public static JSONObject callAPI(String url) {
        return callAPI(url, false, false);
    }

    // une URL qu'on ne peut pas demander (vide, sans schéma) : null, comme un appel sans réponse
    public static JSONObject callAPI(String url, boolean sendCookies, boolean saveCookies) {
        // HttpUrl.parse returns null for a string it cannot parse, so no request is built.
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? null : call(new Request.Builder().url(httpUrl).get(), sendCookies, saveCookies);
    }

    // méthode relative à la racine du club
    public static JSONObject callAPIPost(String method, RequestBody body, boolean sendCookies, boolean saveCookies) {
        // Plain concatenation: no slash is added between the root and method.
        return callAPIPostWithUrl(Config.URL_WS_CLUB + method, body, sendCookies, saveCookies);
    }

    public static JSONObject callAPIPostWithUrl(String url, RequestBody body, boolean sendCookies, boolean saveCookies) {
        // Unlike callAPI, an unparsable url makes Request.Builder.url throw
        // IllegalArgumentException to the caller, before call is reached.
        return call(new Request.Builder().url(url).post(body), sendCookies, saveCookies);
    }

    public static JSONObject callAPIPutWithUrl(String url, String json, boolean sendCookies) {
        // PUT never stores reply cookies.
        return call(new Request.Builder().url(url).put(RequestBody.create(JSON, json)), sendCookies, false);
    }

    public static JSONObject callAPIDel(String url, String json) {
        // DELETE always sends cookies and never stores them; a null json sends a DELETE with no
        // body.
        return call(new Request.Builder().url(url).delete(json == null ? null : RequestBody.create(JSON, json)), true, false);
    }

    private static JSONObject call(Request.Builder builder, boolean sendCookies, boolean saveCookies) {
        Request request = builder.build();
        if (sendCookies) {
            StringBuilder header = new StringBuilder();
            for (Cookie c : getCookieForUrl(request.url())) {
                // The separator goes before every cookie but the first: cookies a=1 and b=2 give
                // "a=1; b=2".
                header.append(header.length() == 0 ? "" : "; ").append(c.name()).append('=').append(c.value());
            }
            // With no matching cookie the request is left as built, so no empty Cookie header is
            // sent.
            if (header.length() > 0) request = request.newBuilder().header("Cookie", header.toString()).build();
        }
        try (Response response = client.newCall(request).execute()) {
            // Cookies are parsed against the request URL, which supplies the host and path when a
            // Set-Cookie omits them.
            if (saveCookies) saveCookies(request.url(), Cookie.parseAll(request.url(), response.headers()));
            String body = response.body() == null ? "" : response.body().string();
            JSONObject json = null;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // An unparsable body leaves json null: logged and returned as null on success,
                // replaced below on failure.
                if (response.isSuccessful()) log("Failed : no JSON from " + request.url());
            }
            if (!response.isSuccessful()) {
                // The server's own "error" text wins over the HTTP reason phrase. A 404 whose body
                // is {"error":"x"} gives {"error":"x","error_code":404}; a 500 with an HTML body
                // gives the reason phrase and 500. Any other field of the error reply is dropped.
                String message = json != null && json.has("error") ? json.optString("error") : response.message();
                json = new JSONObject().put("error", message).put("error_code", response.code());
            }
            return json;
        } catch (IOException | JSONException e) {
            log("Failed : " + request.url() + " " + e.getMessage());
            return null;
        }
    }

    private static void saveCookies(HttpUrl url, List<Cookie> list) {
        synchronized (cookies) {
            for (Cookie c : list) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    // A new cookie first evicts any stored one with the same name, domain and
                    // path.
                    if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) it.remove();
                }
                // A cookie already expired is not added, so a server expiring a cookie only
                // removes the old copy.
                if (c.expiresAt() > System.currentTimeMillis()) cookies.add(c);
            }
        }
    }

    /**
     * Returns a new list, so callers iterate without holding the lock; expired cookies are skipped
     * but stay stored.
     */
    public static List<Cookie> getCookieForUrl(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        synchronized (cookies) {
            for (Cookie c : cookies) {
                if (c.matches(url) && c.expiresAt() > System.currentTimeMillis()) list.add(c);
            }
        }
        return list;
    }

    public static void resetCookies() {
        synchronized (cookies) {
            cookies.clear();
        }
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
