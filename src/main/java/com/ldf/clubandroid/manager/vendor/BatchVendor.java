/*
 * Maps the consent platform's answer for the Batch vendor onto the push SDK, opting the app in or
 * out on each consent update.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.batch.android.Batch;
import com.ldf.clubandroid.manager.DidomiConstants;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class BatchVendor extends Vendor {

    public BatchVendor() {
        super(DidomiConstants.Vendors.Batch);
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        // A null status is handled like false, so Batch.optIn runs only when consent is explicitly
        // true and every other answer opts out.
        Boolean enabled = didomi.getUserConsentStatusForVendor(vendorId);
        if (enabled != null && enabled) {
            Batch.optIn(context);
        } else {
            Batch.optOut(context);
        }
    }

}
