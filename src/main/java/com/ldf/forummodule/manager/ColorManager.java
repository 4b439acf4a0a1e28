/*
 * Reads colors by index from the resource array forum_couleurs and builds pressed/selected
 * backgrounds from them. getStateListMain joins indices 0 and 1 through getColor and getStateList.
 */
package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ldf.forummodule.R;

/**
 * Couleurs du module, lues dans les ressources (tableau forum_couleurs : 0 principale,
 * 1 principale appuyée, 4 bouton de connexion)
 */
public class ColorManager {

    public static int getColor(int index, Context context) {
        // The array is obtained anew and recycled on each call, so repeated lookups reread the
        // resources.
        TypedArray couleurs = context.getResources().obtainTypedArray(R.array.forum_couleurs);
        // An entry with no value gives 0, fully transparent.
        int couleur = couleurs.getColor(index, 0);
        couleurs.recycle();
        return couleur;
    }

    /**
     * Fond à états : couleur au repos, couleur appuyée (ou sélectionnée)
     */
    public static StateListDrawable getStateList(int couleur, int couleurAppuyee, Context context) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the empty catch-all state must
        // come last or the pressed color would never show.
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(couleurAppuyee));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(couleurAppuyee));
        states.addState(new int[]{}, new ColorDrawable(couleur));
        return states;
    }

    public static StateListDrawable getStateListMain(Context context) {
        return getStateList(getColor(0, context), getColor(1, context), context);
    }
}
