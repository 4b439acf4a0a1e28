/*
 * Hosts a FragmentCompte for the member named by the "pseudo" extra, passing that pseudo on as a
 * fragment argument.
 */
package com.ldf.clubandroid.view;

import android.os.Bundle;

import com.ldf.clubandroid.master.MasterBannerActivity;

/**
 * Compte d'un membre (extra "pseudo") : FragmentCompte avec ce pseudo
 */
public class ActivityCompte extends MasterBannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment with its arguments,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("pseudo", getIntent().getStringExtra("pseudo"));
            FragmentCompte fragment = new FragmentCompte();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
