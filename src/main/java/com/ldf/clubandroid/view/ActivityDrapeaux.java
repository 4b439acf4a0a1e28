/*
 * Builds a tabbed pager of flagged-topic lists: one FragmentAllDrapeaux per entry of two parallel
 * resource arrays, keyed by request type and titled for the tab strip. The action bar gets the
 * themed background, logo and status bar colour, and an up button that simply finishes. One
 * pull-to-refresh attacher is created on demand and handed to every caller, and the banner ad is
 * reloaded on each resume.
 */
package com.ldf.clubandroid.view;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.MethodsUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * Sujets marqués d'un drapeau : un onglet FragmentAllDrapeaux par drapeau que sert l'API
 */
public class ActivityDrapeaux extends MasterBannerActivity {

    private PullToRefreshAttacher mPullToRefreshAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drapeaux);
        initActionBar();

        // une clé de drapeau (type de la requête) par titre d'onglet
        String[] cles = getResources().getStringArray(R.array.drapeaux_cles);
        String[] titres = getResources().getStringArray(R.array.drapeaux_titres);
        List<FragmentTitled> onglets = new ArrayList<>();
        // Both arrays are read by the same index, so titres needs at least as many entries as cles
        // or the loop throws.
        for (int i = 0; i < cles.length; i++) {
            onglets.add(new FragmentAllDrapeaux().setType(titres[i], cles[i]));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.drapeaux_pager);
        pager.setAdapter(new FragmentTitledPagerAdapter(getSupportFragmentManager(), onglets));
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.drapeaux_indicator);
        // Stretches the tabs to fill the strip width when they don't overflow it.
        indicator.setFillViewport(true);
        indicator.setViewPager(pager);
    }

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.drapeauxTitre);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
        getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
        ab.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
    }

    public PullToRefreshAttacher getmPullToRefreshAttacher() {
        // Created on first request and then reused, so every caller shares one attacher bound to
        // this activity.
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
        return mPullToRefreshAttacher;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes this screen rather than navigating to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadPub();
    }
}
