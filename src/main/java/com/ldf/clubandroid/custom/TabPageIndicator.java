/*
 * Builds one TextView tab per page of the pager's adapter, labelled with getPageTitle, and keeps
 * the tab of the current page selected and scrolled toward the centre. It registers itself on the
 * pager, so onPageSelected updates the tabs whether the page changes by swipe or by a tab click,
 * and each pager event is passed on to the optional listener. setViewPager needs the pager to
 * already have its adapter, since it reads getCount from it.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ldf.forummodule.manager.ColorManager;

/**
 * Onglets d'un ViewPager : un titre par page, l'onglet touché ouvre sa page, celui de la page
 * courante est en couleur. Il suit les pages du pager et relaie leurs changements au listener donné
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private LinearLayout onglets;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        onglets = new LinearLayout(context);
        addView(onglets, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        // Old tabs are dropped before the set is rebuilt from the adapter.
        onglets.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The selected state gives white text, any other state dark grey.
        ColorStateList couleurTexte = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.WHITE, Color.DKGRAY});
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView onglet = new TextView(getContext());
            onglet.setText(adapter.getPageTitle(i));
            onglet.setGravity(Gravity.CENTER);
            onglet.setPadding(24, 24, 24, 24);
            onglet.setTextColor(couleurTexte);
            onglet.setBackgroundDrawable(ColorManager.getStateList(Color.TRANSPARENT, ColorManager.getColor(0, getContext()), getContext()));
            onglet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Weight 1 shares the spare width equally among tabs when they do not fill the bar.
            onglets.addView(onglet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the starting page here, since onPageSelected only reports later changes.
        selectionner(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void selectionner(int position) {
        for (int i = 0; i < onglets.getChildCount(); i++) {
            onglets.getChildAt(i).setSelected(i == position);
        }
        View onglet = onglets.getChildAt(position);
        // Centres the tab: in a 400 px bar, a 100 px tab whose left is 700 scrolls to 700 - (400 -
        // 100) / 2 = 550. The null check covers a position with no tab, as with an empty adapter.
        if (onglet != null)
            smoothScrollTo(onglet.getLeft() - (getWidth() - onglet.getWidth()) / 2, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pure relay, as are the two other pager callbacks.
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        selectionner(position);
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
