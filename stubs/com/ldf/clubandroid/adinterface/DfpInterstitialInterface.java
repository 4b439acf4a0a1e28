// Stands in for the DFP (Google Ad Manager) interstitial: serves no ad; each load reports
// adFailed on the main thread.
package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class DfpInterstitialInterface implements MasterInterstitialInterface {

    private AdInterstitialCallBack callBack;

    @Override
    public void init(Activity activity, AdInterstitialCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> callBack.adFailed());
    }

    @Override
    public void loadAd(String nameTag, String dynamicTag, Map<String, String> keyword) {
        loadAd();
    }
}
