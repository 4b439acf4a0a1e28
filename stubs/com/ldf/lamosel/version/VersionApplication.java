// Stands in for the maker's version library (com.ldf.lamosel.version), never fetched; written
// from its callers. checkVersion reads {"version": <versionCode>, "title", "text", "market"}
// from the URL ("(bundle)" = package name) off the main thread; when that version is newer than
// the installed versionCode and showAlert, DialogVersionApplication is shown, otherwise the
// voting check runs (VotingApplication). A run here reaches the host through the JVM proxy
// settings http.proxyHost/http.proxyPort.
package com.ldf.lamosel.version;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ldf.clubandroid.dialog.DialogVersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionApplication {

    private static VersionApplication instance;

    private String mAlertTitle;
    private String mAlertText;
    private String mMarketLink;

    public static synchronized VersionApplication getInstance() {
        if (instance == null)
            instance = new VersionApplication();
        return instance;
    }

    public void checkVersion(final Activity activity, final Context context, final String url, final boolean showAlert) {
        final String packageName = context.getPackageName();
        final String adresse = url.replace("(bundle)", packageName);
        new Thread(() -> {
            boolean nouvelle = false;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(adresse).build()).execute()) {
                if (response.isSuccessful()) {
                    JSONObject json = new JSONObject(response.body().string());
                    int installee = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    nouvelle = json.getInt("version") > installee;
                    mAlertTitle = json.optString("title");
                    mAlertText = json.optString("text");
                    mMarketLink = json.optString("market", "market://details?id=" + packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean afficheVersion = nouvelle && showAlert;
            new Handler(Looper.getMainLooper()).post(() -> {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                if (fragmentActivity.isFinishing() || fragmentActivity.getSupportFragmentManager().isStateSaved())
                    return;
                if (!afficheVersion) {
                    VotingApplication.getInstance().checkVoting(fragmentActivity);
                    return;
                }
                DialogVersionApplication dialog = DialogVersionApplication.newInstance();
                if (dialog != null)
                    dialog.show(fragmentActivity.getSupportFragmentManager(), "DialogVersionApplication");
            });
        }).start();
    }

    public String getmAlertTitle() {
        return mAlertTitle;
    }

    public String getmAlertText() {
        return mAlertText;
    }

    public String getmMarketLink() {
        return mMarketLink;
    }
}
