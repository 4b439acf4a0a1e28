/*
 * Gives the action bar colour, status bar colour and header icon from resources, each resolved
 * against the context's theme.
 */
package com.ldf.clubandroid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ldf.clubdocti.view.R;

/**
 * Couleurs et icône de la barre d'action
 */
public class MethodsUtils {

    public static Drawable getActionBarBackground(Context context, Resources resources) {
        // The themed getColor and getDrawable overloads used here need API level 23 or later.
        return new ColorDrawable(resources.getColor(R.color.barre_action, context.getTheme()));
    }

    public static int getStatusColor(Context context) {
        return context.getResources().getColor(R.color.barre_statut, context.getTheme());
    }

    public static Drawable getHeaderIcon(Context context, Resources resources) {
        return resources.getDrawable(R.drawable.icon, context.getTheme());
    }
}
