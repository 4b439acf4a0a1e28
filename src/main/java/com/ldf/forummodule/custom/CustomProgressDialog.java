package com.ldf.forummodule.custom;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogue de progression du module : le pourcentage seul, sans le compteur "n/100"
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        // A null number format hides the counter, and the percentage stays shown.
        setProgressNumberFormat(null);
    }
}
