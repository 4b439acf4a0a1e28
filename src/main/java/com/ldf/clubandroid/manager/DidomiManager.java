/*
 * Wraps the consent SDK singleton. initDidomi starts it, reports readiness or failure through
 * InitDidomiListener, and arms a handler-based timeout that reports failure if the SDK is still
 * not ready after two checks. SDK events record in shared preferences that the user has answered,
 * and hiding the notice loads the consent-dependent vendors in turn. isFirstCallDone combines that
 * stored flag with the SDK's own state, and resetDidomi clears both. initDidomi should run first,
 * because the handler and the ready callback call the listener it stores.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.clubandroid.manager.vendor.AtInternetVendor;
import com.ldf.clubandroid.manager.vendor.BatchVendor;
import com.ldf.clubandroid.manager.vendor.FirebaseVendor;
import com.ldf.clubandroid.manager.vendor.GoogleVendor;
import com.ldf.clubandroid.manager.vendor.Vendor;
import com.ldf.clubandroid.master.CustomApp;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.ArrayList;
import java.util.List;

public class DidomiManager {

    private static String LOG_TAG = "DidomiManager";

    private static final DidomiManager ourInstance = new DidomiManager();

    /**
     * Cleared by the ready callback; while it is true, the timeout handler keeps counting toward
     * an error.
     */
    private boolean shouldRefresh = true;
    /**
     * Lets the handler re-arm once; the second firing, with the SDK still not ready, reports
     * onError.
     */
    private boolean firstRefreshDone = false;
    /**
     * Milliseconds between timeout checks, so onError comes about 4000 ms after initDidomi if the
     * SDK is not ready by then.
     */
    private int delay = 2000;
    private List<Vendor> vendors = new ArrayList<>();

    public static DidomiManager getInstance() {
        return ourInstance;
    }

    private InitDidomiListener mListener;

    /**
     * The order of these additions is the order in which updateConsent loads the vendors.
     */
    private DidomiManager() {
        vendors.add(new FirebaseVendor());
        vendors.add(new GoogleVendor());
        vendors.add(new BatchVendor());
        vendors.add(new AtInternetVendor());
    }

    private static Didomi getDidomiInstance() {
        return Didomi.getInstance();
    }

    public interface InitDidomiListener {
        void onInit();
        void onError();
    }

    public void initDidomi(final Context context, InitDidomiListener listener) {
        // Stored first so that the catch block and the later callbacks can reach it.
        mListener = listener;
        Log.d(LOG_TAG, "initDidomi - start");
        try {
            Log.d(LOG_TAG, "initDidomi - try start");

            // Initialized with the application object from CustomApp, not with the context
            // argument; that argument is used only for the preference writes in the event
            // listener.
            getDidomiInstance().initialize(
                    CustomApp.getInstance(),
                    "YOUR_DIDOMI_API_KEY",
                    null, null, null,
                    false,
                    null,
                    "YOUR_DIDOMI_NOTICE_ID"
            );
            // Starts the timeout before onReady is registered; if the SDK becomes ready within the
            // delay, shouldRefresh turns false and the handler does nothing.
            refreshHandler.sendEmptyMessageDelayed(0, delay);

            getDidomiInstance().onReady(() -> {
                Log.d(LOG_TAG, "initDidomi - onReady");
                shouldRefresh = false;
                mListener.onInit();
            });

            // Both consentChanged and hideNotice set the stored flag; only hideNotice also reloads
            // the vendors.
            getDidomiInstance().addEventListener(new EventListener() {
                @Override
                public void consentChanged(ConsentChangedEvent event) {
                    Log.d(LOG_TAG, "Didomi - EventListener : consentChanged");
                    firstCallDone(context);
                }

                @Override
                public void hideNotice(HideNoticeEvent event) {
                    Log.d(LOG_TAG, "Didomi - EventListener : consentChanged");
                    firstCallDone(context);
                    updateConsent(context);
                }

                @Override
                public void showNotice(ShowNoticeEvent event) {
                    Log.d(LOG_TAG, "Didomi - EventListener : showNotice");
                }
            });

            Log.d(LOG_TAG, "initDidomi - try end");
        } catch (Exception e) {
            Log.d(LOG_TAG, "initDidomi - Exception : " + e.getMessage());
            e.printStackTrace();
            // Any exception during setup is reported synchronously through onError before
            // initDidomi returns.
            mListener.onError();
        }

        Log.d(LOG_TAG, "initDidomi - end");
    }

    /**
     * Timeline with delay 2000: at 2000 ms, if the SDK is not ready, firstRefreshDone becomes true
     * and the check re-arms; at 4000 ms, if it is still not ready, onError is called. Once the SDK
     * is ready, any pending check does nothing.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (shouldRefresh) {
                if (firstRefreshDone)
                    mListener.onError();
                else {
                    firstRefreshDone = true;
                    refreshHandler.sendEmptyMessageDelayed(0, delay);
                }
            }
        }
    };

    /**
     * Writes the flag asynchronously with apply; isFirstCallDone reads it from the same
     * preferences file.
     */
    public void firstCallDone(Context context) {
        context.getSharedPreferences("com.ldf.clubdocti", Context.MODE_PRIVATE).edit().putBoolean("consent_didomi", true).apply();
    }

    /**
     * True only when the flag is set and the SDK reports that consent need not be collected; an
     * SDK that is not yet ready yields false.
     */
    public boolean isFirstCallDone(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.ldf.clubdocti", Context.MODE_PRIVATE);
        try {
            return sharedPrefs.getBoolean("consent_didomi", false) && !getDidomiInstance().shouldConsentBeCollected();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only calls setupUI with the activity; no explicit notice call is made here.
     */
    public void showNotice(AppCompatActivity activity) {

        getDidomiInstance().setupUI(activity);
    }

    /**
     * setupUI runs before showPreferences; if the SDK is not ready, the exception is logged and
     * ignored.
     */
    public void showPreferences(AppCompatActivity activity) {
        getDidomiInstance().setupUI(activity);
        try {
            getDidomiInstance().showPreferences(activity);
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls load on every vendor with the given context, in the order the constructor added them.
     */
    public void updateConsent(Context context) {
        for (Vendor vendor : vendors) {
            vendor.load(context);
        }
    }

    /**
     * Does nothing unless the SDK is ready. The flag is cleared only if reset did not throw, since
     * both share one try block; after that, isFirstCallDone returns false.
     */
    public void resetDidomi(Context context) {
        if (getDidomiInstance().isReady()) {
            try {
                getDidomiInstance().reset();
                context.getSharedPreferences("com.ldf.clubdocti", Context.MODE_PRIVATE).edit().putBoolean("consent_didomi", false).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
