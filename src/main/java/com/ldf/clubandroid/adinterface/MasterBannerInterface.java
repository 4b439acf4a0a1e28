package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * Une bannière de publicité placée dans un layout de l'écran
 */
public interface MasterBannerInterface {

    /**
     * Prévient l'écran du début et de la fin d'un chargement
     */
    interface AdLoadingCallBack {
        void setLoading(boolean loading);
    }

    void init(Activity activity, LinearLayout layout, AdLoadingCallBack callBack);

    /**
     * Two ways to load: from name tag, dynamic tag, keywords and page url, or from one custom tag
     * key.
     */
    void loadAd(String nameTag, String dynamicTag, Map<String, String> keyword, String webUrl);

    void loadAd(String customTagKey);

    void setPubVisible(boolean visible);

    void destroyAd();
}
