package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

/**
 * Un service soumis au consentement : il s'active ou se coupe selon le choix de l'utilisateur
 */
public abstract class Vendor {

    protected final String vendorId;

    public Vendor(String vendorId) {
        this.vendorId = vendorId;
    }

    public void load(Context context) {
        try {
            // Throws while the SDK is not ready; the exception is caught here and the service
            // keeps its previous state.
            updateConsent(context, Didomi.getInstance());
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    protected abstract void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException;

    /**
     * Un consentement inconnu (null) vaut un refus
     */
    protected boolean isEnabled(Didomi didomi) throws DidomiNotReadyException {
        Boolean enabled = didomi.getUserConsentStatusForVendor(vendorId);
        // Unboxing null would throw, hence the check before reading the value.
        return enabled != null && enabled;
    }
}
