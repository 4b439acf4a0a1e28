/*
 * Full-screen ad contract: init gives the activity and callback, loadAd starts a load with or
 * without tags, and the callback reports load, failure or close.
 */
package com.ldf.clubandroid.adinterface;

import android.app.Activity;

import java.util.Map;

/**
 * Un interstitiel plein écran
 */
public interface MasterInterstitialInterface {

    interface AdInterstitialCallBack {
        void adClosed();

        void adFailed();

        void adLoaded();
    }

    void init(Activity activity, AdInterstitialCallBack callBack);

    void loadAd();

    void loadAd(String nameTag, String dynamicTag, Map<String, String> keyword);
}
