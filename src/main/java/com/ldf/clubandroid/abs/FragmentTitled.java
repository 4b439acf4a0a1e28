package com.ldf.clubandroid.abs;

import androidx.fragment.app.Fragment;

/**
 * Onglet d'un pager : son titre, et celui montré au membre connecté sur son propre compte
 */
public abstract class FragmentTitled extends Fragment {

    public abstract String getTitle();

    /**
     * Title shown instead of getTitle when the pager belongs to the signed-in member.
     */
    public abstract String getMasterUserTitle();

    public abstract int getHeight();
}
