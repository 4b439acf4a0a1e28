package com.ldf.clubandroid.master;

import androidx.fragment.app.Fragment;

/**
 * Base des fragments de contenu : leurs bannières sont celles de l'activité hôte
 */
public class MasterBannerFragment extends Fragment {

    public void setCustomTagKey(String key) {
        // Does nothing when detached or hosted elsewhere: instanceof is false for null.
        if (getActivity() instanceof MasterBannerActivity)
            ((MasterBannerActivity) getActivity()).setCustomTagKey(key);
    }

    public void reloadPub() {
        if (getActivity() instanceof MasterBannerActivity)
            ((MasterBannerActivity) getActivity()).reloadPub();
    }
}
