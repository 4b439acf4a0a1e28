/*
 * Consent vendor for Firebase: on load, the user's consent, with an unknown status counted as
 * refusal, turns analytics collection on or off for the app through FirebaseAnalytics.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ldf.clubandroid.manager.DidomiConstants;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class FirebaseVendor extends Vendor {

    public FirebaseVendor() {
        super(DidomiConstants.Vendors.Firebase);
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(isEnabled(didomi));
    }
}
