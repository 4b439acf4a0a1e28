/*
 * Keeps process-wide static flags for app visibility, background state and the interstitial ad
 * cycle, which the master activity classes update from their lifecycle callbacks. An activity
 * calls setVisible on resume, setInvisible on pause and checkIfAppJustGoInBackground on stop. On a
 * switch between activities the new one resumes before the old one stops, so only a stop with no
 * successor reads as going to background. It also reads the ad and AT Internet switches from
 * shared preferences, builds the AT tracker on demand and initialises the tracking libraries in
 * onCreate.
 */
package com.ldf.clubandroid.master;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.androidquery.callback.BitmapAjaxCallback;
import com.atinternet.tracker.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ldf.clubandroid.manager.ComscoreManager;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.clubandroid.utils.Utils;

import java.util.HashMap;

public class CustomApp extends Application{
    public static final boolean LOG_ENABLED = false;
    public static final String TAG = "AppCycle";


    /**
     * All flags are static and shared by every activity in the process; closeApp sets each of them
     * back to false.
     */
    private static boolean isAppFinishing = false, isVisible = false,
	    isInBackground = false, isInterstitialShown = false,
	    isInterstitialShowned = false, isInterstitialAsked = false,
	    isNextStopDisabled = false;


    /**
     * Last activity passed to setVisible; a stop reported by any other activity is ignored,
     * because another activity has already taken over.
     */
    private static Object currentActivity;
    private static Application mInstance;
    private     static Tracker mAtTracker;
    public enum AdType{
        DFP, SMART_AD;
    }

    public static final String PREF_NAMESPACE = "CustomAppPref";
    public static final String PREF_ADS_MANAGER_ENABLED = "adsManagerEnabled";
    public static final String PREF_AT_INTERNET_MANAGER_ENABLED = "atManagerEnabled";

    /**
     * Returns true only for the first stop after the app stopped being visible. Example: A pauses
     * (isVisible false), then A stops with no new activity, so isInBackground false and isVisible
     * false give true, and isInBackground becomes true; a second call then returns false. When
     * setAppFinishing was called first, it resets every flag through closeApp and returns false.
     */
    public static boolean checkIfAppJustGoInBackground(Object currentActivity) {
	boolean justGoInback = false;

	if (currentActivity != CustomApp.currentActivity)
	    return false;

	if (!isAppFinishing) {
	    if (!isInBackground && !isVisible)
		justGoInback = true;

	    // isInBackground mirrors !isVisible at stop time and stays set until the next setVisible,
	    // which is the state the master activities test in onResume.
	    isInBackground = (isVisible) ? false : true;
	} else
	    closeApp();

	return justGoInback;
    }

    private static void closeApp() {
	isAppFinishing = false;

	isVisible = false;
	isInBackground = false;

	isInterstitialShown = false;
	isInterstitialShowned = false;
	isInterstitialAsked = false;

	isNextStopDisabled = false;
    }

    public static void disableNextPause(boolean disable) {
	isNextStopDisabled = disable;
    }

    public static Boolean getAdsManagerEnable(){

        // Depends on mInstance, so it cannot be called before onCreate has stored the instance.
        return Utils.getPrefBool(getInstance(), PREF_NAMESPACE, PREF_ADS_MANAGER_ENABLED, false);
    }

    public static Boolean getAtInternetManagerEnable(){

        return Utils.getPrefBool(getInstance(), PREF_NAMESPACE, PREF_AT_INTERNET_MANAGER_ENABLED, false);
    }

    /**
     * Builds a single Tracker on first call from the application context, so no activity is
     * retained; site, log servers and campaign lifetime come from the "AT" preferences with
     * built-in defaults. Later calls ignore their context and return the same instance.
     */
    public static Tracker getAtTracker(final Context context){
        if(mAtTracker==null){
            mAtTracker = new Tracker(context.getApplicationContext(), new HashMap<String, Object>() {
                        {
                            // ID of your Tracker
                            put("site", Utils.getPrefString(context, "AT", "idSite", "YOUR_AT_SITE_ID"));
                            // URL of the AT Internet collection server
                            put("log", Utils.getPrefString(context, "AT", "logServer", "logc203"));
                            // URL of the AT Internet collection server (In HTTPS)
                            put("logSSL", Utils.getPrefString(context, "AT", "logServerSSL", "logs1203"));
                            put("campaignLastPersistence", true);
                            put("campaignLifetime", Utils.getPrefInt(context, "AT", "campaignLifetime", 3));
                        }
                    });
        }

        return mAtTracker;
    }

    public static Application getInstance() {
	return mInstance;
    }

    public static boolean isAppFinishing() {
	return isAppFinishing;
    }

    public static boolean isInBackground() {
	return isInBackground;
    }

    public static boolean isInterstitialLaunched() {
	return isInterstitialAsked;
    }

    public static boolean isInterstitialShown() {
	return isInterstitialShown;
    }

    public static boolean isInterstitialShowned() {
	return isInterstitialShowned;
    }

    public static boolean isNextPauseDisabled() {
	return isNextStopDisabled;
    }

    public static void log(String log) {
	if (LOG_ENABLED)
	    Log.d(TAG, "" + log);
    }

    public static void setAdsManagerEnable(Boolean status){
        Utils.addPrefBool(CustomApp.getInstance(), PREF_NAMESPACE, PREF_ADS_MANAGER_ENABLED, status);
    }

    public static void setAppFinishing() {
	isAppFinishing = true;
    }

    public static void setAtInternetManagerEnable(Boolean status){
        Utils.addPrefBool(CustomApp.getInstance(), PREF_NAMESPACE, PREF_AT_INTERNET_MANAGER_ENABLED, status);
    }

    public static void setInterstitialAsked(boolean isInterAsked) {
	isInterstitialAsked = isInterAsked;
    }

    public static void setInterstitialShown(boolean isInterstShown) {
	isInterstitialShown = isInterstShown;
    }

    public static void setInterstitialShowned(boolean isInterstShowned) {
	isInterstitialShowned = isInterstShowned;
    }

    public static void setInvisible() {
	isVisible = false;
    }

    public static void setVisible(Object currentActivity) {
        CustomApp.currentActivity = currentActivity;

	isVisible = true;
	isInBackground = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
	super.attachBaseContext(base);
	// MultiDex.install has to run here, before any class from a secondary dex file is loaded.
	MultiDex.install(base);
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    public boolean isVisible() {
	return isVisible;
    }

    @Override
    public void onCreate() {
        getExternalCacheDir();
        // Both bitmap cache limits are set to 80 before super.onCreate and before anything loads
        // images.
        BitmapAjaxCallback.setIconCacheLimit(80);
        BitmapAjaxCallback.setCacheLimit(80);
        super.onCreate();
        // Must come before the helpers below, because getInstance and the preference getters rely
        // on it.
        mInstance = this;

        TagHelper.init(this);

        BatchHelper.init(this, getApplicationContext());

        // Comscore lifecycle
        ComscoreManager.initiatePublisher();
        ComscoreManager.startPublisher(this);

        FirebaseApp.initializeApp(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onLowMemory() {
        // Drops the cached bitmaps so the system can reclaim their memory.
        BitmapAjaxCallback.clearCache();
        super.onLowMemory();
    }
}
