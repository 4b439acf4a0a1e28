/*
 * Maps the Google consent state to the app-wide ads switch in CustomApp; when Didomi is not ready,
 * load catches the exception and the switch is left unchanged.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.ldf.clubandroid.manager.DidomiConstants;
import com.ldf.clubandroid.master.CustomApp;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

/**
 * Google : la publicité
 */
public class GoogleVendor extends Vendor {

    public GoogleVendor() {
        super(DidomiConstants.Vendors.Google);
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        CustomApp.setAdsManagerEnable(isEnabled(didomi));
    }
}
