// Stands in for the Didomi consent SDK (io.didomi.sdk.Didomi), which is not served. Ready after
// initialize; until the user answers, shouldConsentBeCollected is true and setupUI shows a plain
// accept/refuse notice. The answer, kept in the app's preferences, gives every vendor's consent
// (null before any answer) and fires consentChanged then hideNotice.
package io.didomi.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance keeps the context and a ready flag; callbacks queued by onReady before
 * initialize are posted to the main looper once it runs, while later ones run at once on the
 * caller's thread, and every preference access throws until then.
 */
public class Didomi {

    private static final Didomi instance = new Didomi();

    private Context context;
    private boolean ready = false;
    private final List<Runnable> enAttente = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();

    public static Didomi getInstance() {
        return instance;
    }

    /**
     * All arguments but the application are ignored in this stub, so no API key, notice ID or
     * remote configuration is used as in the real SDK, and the stub becomes ready at once.
     */
    public void initialize(Application application, String apiKey, String localConfigurationPath,
                           String remoteConfigurationUrl, String providerId, boolean disableRemoteConfig,
                           String languageCode, String noticeId) {
        context = application.getApplicationContext();
        ready = true;
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable callback : enAttente)
            main.post(callback);
        enAttente.clear();
    }

    public void onReady(Runnable callback) {
        if (ready)
            callback.run();
        else
            enAttente.add(callback);
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public boolean isReady() {
        return ready;
    }

    private SharedPreferences prefs() throws DidomiNotReadyException {
        if (!ready)
            throw new DidomiNotReadyException();
        return context.getSharedPreferences("didomi", Context.MODE_PRIVATE);
    }

    public boolean shouldConsentBeCollected() throws DidomiNotReadyException {
        return !prefs().contains("consent");
    }

    public Boolean getUserConsentStatusForVendor(String vendorId) throws DidomiNotReadyException {
        SharedPreferences prefs = prefs();
        return prefs.contains("consent") ? prefs.getBoolean("consent", false) : null;
    }

    public void setupUI(final Activity activity) {
        onReady(() -> {
            try {
                if (shouldConsentBeCollected())
                    afficheNotice(activity);
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }
        });
    }

    public void showPreferences(Activity activity) throws DidomiNotReadyException {
        prefs();
        afficheNotice(activity);
    }

    public void reset() throws DidomiNotReadyException {
        prefs().edit().remove("consent").commit();
    }

    private void afficheNotice(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Vos données personnelles")
                .setMessage("Nous et nos partenaires utilisons des traceurs pour la mesure d'audience, "
                        + "les notifications et la publicité. Acceptez-vous ?")
                .setCancelable(false)
                .setPositiveButton("Accepter", (dialog, which) -> repond(true))
                .setNegativeButton("Refuser", (dialog, which) -> repond(false))
                .show();
        for (EventListener listener : new ArrayList<>(listeners))
            listener.showNotice(new ShowNoticeEvent());
    }

    private void repond(boolean consent) {
        context.getSharedPreferences("didomi", Context.MODE_PRIVATE).edit().putBoolean("consent", consent).commit();
        for (EventListener listener : new ArrayList<>(listeners))
            listener.consentChanged(new ConsentChangedEvent());
        for (EventListener listener : new ArrayList<>(listeners))
            listener.hideNotice(new HideNoticeEvent());
    }
}
