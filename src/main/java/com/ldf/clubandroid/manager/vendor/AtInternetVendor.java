/*
 * Consent vendor for AT Internet: on load, the user's choice, with an unknown status counted as
 * refusal, switches the app-wide AT Internet manager on or off.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.ldf.clubandroid.manager.DidomiConstants;
import com.ldf.clubandroid.master.CustomApp;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class AtInternetVendor extends Vendor {

    public AtInternetVendor() {
        super(DidomiConstants.Vendors.AtInternet);
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        CustomApp.setAtInternetManagerEnable(isEnabled(didomi));
    }
}
