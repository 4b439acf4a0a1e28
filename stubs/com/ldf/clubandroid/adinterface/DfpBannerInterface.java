// Stands in for the DFP (Google Ad Manager) banner: serves no ad. The slot stays empty and each
// load reports, on the main thread, that it is not loading.
package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

public class DfpBannerInterface implements MasterBannerInterface {

    private LinearLayout layout;
    private AdLoadingCallBack callBack;

    @Override
    public void init(Activity activity, LinearLayout layout, AdLoadingCallBack callBack) {
        this.layout = layout;
        this.callBack = callBack;
    }

    @Override
    public void loadAd(String nameTag, String dynamicTag, Map<String, String> keyword, String webUrl) {
        loadAd(nameTag);
    }

    @Override
    public void loadAd(String customTagKey) {
        new Handler(Looper.getMainLooper()).post(() -> callBack.setLoading(false));
    }

    @Override
    public void setPubVisible(boolean visible) {
        if (layout != null)
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void destroyAd() {
        layout = null;
    }
}
