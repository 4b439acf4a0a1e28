/*
 * Adds two banner slots, pubLayout and pubLayout2, to the AppCompat master activity, each with its
 * own ad object, callback and loading flag. onPostCreate finds the layouts and initialises the ad
 * objects for Constant.AD_TYPE. reloadPub loads the first slot with the class name, dynamic tag,
 * keywords and web URL, and the second slot only with a custom tag key. The loading flags are set
 * when a load starts and reset through the callbacks, so a slot is not reloaded mid-load; a
 * configuration change reloads through the handler.
 */
package com.ldf.clubandroid.master;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.ldf.clubandroid.adinterface.DfpBannerInterface;
import com.ldf.clubandroid.adinterface.MasterBannerInterface;
import com.ldf.clubandroid.adinterface.SmartAdBannerInterface;
import com.ldf.clubandroid.utils.StringOperation;
import com.ldf.clubdocti.view.R;
import com.ldf.conf.Constant;

import java.util.HashMap;
import java.util.Map;

public class MasterBannerActivity extends MasterApplication {

    private MasterBannerInterface adObject;
    private MasterBannerInterface adObject2;

    /**
     * Lets the first ad object report its loading state back into isLoading; callBack2 does the
     * same for isLoading2.
     */
    private MasterBannerInterface.AdLoadingCallBack callBack = new MasterBannerInterface.AdLoadingCallBack() {
        @Override
        public void setLoading(boolean loading) {
            isLoading = loading;
        }
    };

    private MasterBannerInterface.AdLoadingCallBack callBack2 = new MasterBannerInterface.AdLoadingCallBack() {
        @Override
        public void setLoading(boolean loading) {
            isLoading2 = loading;
        }
    };

    private LinearLayout pubLayout;
    private LinearLayout pubLayout2;

    protected boolean isLoading;
    protected boolean isLoading2;

    private String dynamicTag = "";
    private Map<String, String> keyword = new HashMap<String, String>();
    private boolean isPubVisible = true;

    private String customTagKey = null;

    public boolean isPubVisible() {
        return isPubVisible;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Goes through the handler, so the reload runs after this callback returns, on the thread
        // that created the handler.
        refreshPub.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {

        // onPostCreate sets an ad object to null when its setup fails, hence the checks.
        if(adObject!=null) {
            adObject.destroyAd();
        }
        if(adObject2!=null) {
            adObject2.destroyAd();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Each slot has its own try block, so an exception in one leaves the other working. On
        // failure both the layout and the ad object are nulled, which disables that slot in
        // reloadPub and onDestroy.
        try {
            isLoading = false;
            pubLayout = (LinearLayout)findViewById(R.id.pubLayout); // R.id.pubLayout est le layout qui va contenir la banniere

            switch (Constant.AD_TYPE){
                case DFP:
                    adObject = new DfpBannerInterface();
                    break;
                case SMART_AD:
                    adObject = new SmartAdBannerInterface();
                    break;
                default:
                    adObject = new DfpBannerInterface();
            }

            adObject.init(this, pubLayout, callBack);
        }
        catch (Exception e) {
            pubLayout = null;
            adObject = null;
        }

        try {
            isLoading2 = false;
            pubLayout2 = (LinearLayout)findViewById(R.id.pubLayout2);

            // Same type choice as the first slot, so both banners come from the same ad network.
            switch (Constant.AD_TYPE){
                case DFP:
                    adObject2 = new DfpBannerInterface();
                    break;
                case SMART_AD:
                    adObject2 = new SmartAdBannerInterface();
                    break;
                default:
                    adObject2 = new DfpBannerInterface();
            }

            adObject2.init(this, pubLayout2, callBack2);
        }
        catch (Exception e) {

            pubLayout2 = null;
            adObject2 = null;
        }

    }

    /**
     * Runs only when Constant.INTER_ON_RESUME is set, using the class name as tag plus the stored
     * dynamic tag and keywords.
     */
    public void prepareInterstitial() {
    	if (Constant.INTER_ON_RESUME)
    		prepareInterstitialMaster(getClass().getName(), dynamicTag, keyword);
    }

    // Recharge les bannières qui ne sont pas en cours de chargement
    public void reloadPub() {

        // The flag is set after the load starts, so repeated calls do not stack loads until the
        // callback reports completion.
        if(pubLayout!=null && adObject!=null && !isLoading){
            adObject.loadAd(getClass().getName(), dynamicTag, keyword, webUrl);
            isLoading = true;
           }
        if(pubLayout2!=null && adObject2 != null && !isLoading2) {
            // Without a custom tag key, the second slot is never loaded.
            if(customTagKey != null){
                adObject2.loadAd(customTagKey);
                isLoading2 = true;
            }
        }
    }

    public void setCustomTagKey(String key) {
        // A null key is ignored and the previous key is kept.
        if(key==null) return;
        this.customTagKey = key;
    }

    public void setDynamicTag(String dynamicTag) {
        if(dynamicTag==null) return;
        // Example: "Rock & Pop" loses "&" and spaces and is lowercased to "rockpop", then goes
        // through sansAccentEspace.
        this.dynamicTag = StringOperation.sansAccentEspace(
                dynamicTag.replace("&", "").replace(" ", "").toLowerCase()
        );
    }

    public void setKeyword(Map<String, String> keyword) {

        // Stored as given with no null check, and sent with the next banner load.
        this.keyword = keyword;
    }

    public void setPubVisible(boolean isPubVisible) {

        this.isPubVisible = isPubVisible;
        // onPostCreate can leave either ad object null.
        if (adObject != null)
            adObject.setPubVisible(isPubVisible);
        if (adObject2 != null)
            adObject2.setPubVisible(isPubVisible);
    }

    /**
     * Uses the given keywords for this request only, without replacing the stored ones.
     */
    public void prepareInterstitial(Map<String, String> keyword) {
        if (Constant.INTER_ON_RESUME)
            prepareInterstitialMaster(getClass().getName(), dynamicTag, keyword);
    }

    private Handler refreshPub = new Handler() {
        // Any message triggers a reload; only onConfigurationChanged sends one.
        public void handleMessage(Message msg) {
            reloadPub();
        }
    };
    /**
     * Starts empty and is sent only with the first slot's load.
     */
    private String webUrl = "";

    public void setWebUrl(String url){
        // A null URL is ignored and the previous value is kept.
        if(url==null) return;
        webUrl = url;
    }
}
