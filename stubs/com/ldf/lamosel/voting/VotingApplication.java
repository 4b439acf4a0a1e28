// Stands in for the maker's voting library (com.ldf.lamosel.voting), never fetched; written from
// its callers. Preferences "version": enable (default true), time (ms of use), nombre (sessions),
// date (dd/MM/yyyy, set on first use). restartChrono starts timing, pauseChrono adds the elapsed
// time to time and 1 to nombre; checkVoting shows DialogVotingApplication once time >= 10 min,
// nombre >= 5 and 3 days have passed since date.
package com.ldf.lamosel.voting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.ldf.clubandroid.dialog.DialogVotingApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VotingApplication {

    private static final long TEMPS_MIN = 10 * 60 * 1000L;
    private static final int NOMBRE_MIN = 5;
    private static final long JOURS_MIN = 3;

    private static VotingApplication instance;

    private long debut = 0;
    private String mTitle;
    private String mMsg;
    private String mMarketLink;

    public static synchronized VotingApplication getInstance() {
        if (instance == null)
            instance = new VotingApplication();
        return instance;
    }

    private static SharedPreferences getSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        if (!settings.contains("date"))
            settings.edit().putString("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date())).commit();
        return settings;
    }

    public void restartChrono() {
        debut = SystemClock.elapsedRealtime();
    }

    public void pauseChrono(Context context) {
        SharedPreferences settings = getSettings(context);
        long duree = debut > 0 ? SystemClock.elapsedRealtime() - debut : 0;
        debut = 0;
        settings.edit().putLong("time", settings.getLong("time", 0) + duree)
                .putInt("nombre", settings.getInt("nombre", 0) + 1).commit();
    }

    public void checkVoting(FragmentActivity activity) {
        SharedPreferences settings = getSettings(activity);
        long jours;
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(settings.getString("date", ""));
            jours = (new Date().getTime() - date.getTime()) / (24 * 3600 * 1000L);
        } catch (ParseException e) {
            return;
        }
        if (!settings.getBoolean("enable", true) || settings.getLong("time", 0) < TEMPS_MIN
                || settings.getInt("nombre", 0) < NOMBRE_MIN || jours < JOURS_MIN)
            return;
        CharSequence nom = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        mTitle = "Vous aimez " + nom + " ?";
        mMsg = "Prenez un instant pour noter l'application. Merci de votre soutien !";
        mMarketLink = "market://details?id=" + activity.getPackageName();
        DialogVotingApplication dialog = DialogVotingApplication.newInstance();
        if (dialog != null)
            dialog.show(activity.getSupportFragmentManager(), "DialogVotingApplication");
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmMsg() {
        return mMsg;
    }

    public String getmMarketLink() {
        return mMarketLink;
    }
}
