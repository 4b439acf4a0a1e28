/*
 * Serves a fixed list of FragmentTitled pages to a ViewPager and takes each tab label from the
 * fragment itself; the flag picks between the normal title and the one for the connected member's
 * own account.
 */
package com.ldf.clubandroid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ldf.clubandroid.abs.FragmentTitled;

import java.util.List;

/**
 * Pages d'onglets titrés ; masterUser : les titres du membre connecté (getMasterUserTitle)
 */
public class FragmentTitledPagerAdapter extends FragmentPagerAdapter {

    private List<FragmentTitled> fragments;
    private boolean masterUser;

    public FragmentTitledPagerAdapter(FragmentManager fm, List<FragmentTitled> fragments) {
        // Without the flag, pages are labelled with getTitle.
        this(fm, fragments, false);
    }

    public FragmentTitledPagerAdapter(FragmentManager fm, List<FragmentTitled> fragments, boolean masterUser) {
        super(fm);
        this.fragments = fragments;
        this.masterUser = masterUser;
    }

    @Override
    public Fragment getItem(int position) {
        // The list owns the instances: the pager gets the same object for a position each time it
        // asks.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return masterUser ? fragments.get(position).getMasterUserTitle() : fragments.get(position).getTitle();
    }
}
