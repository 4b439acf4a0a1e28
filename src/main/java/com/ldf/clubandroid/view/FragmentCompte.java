/*
 * Shows an account as four tabbed pages in a ViewPager: profile, posts, photos and blog. The
 * account comes from the "pseudo" argument when present. Otherwise, if a user is connected, it is
 * that user's own pseudo, and isMasterUser is set and passed to the pager adapter. Selecting a
 * tab, and resuming, sends a screen tag chosen by position, and resume also calls reloadPub.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentCompte extends MasterBannerFragment {

	private String pseudo;
	/**
	 * Stays false both when another user's pseudo is given and when no argument is given and
	 * nobody is connected, in which case pseudo also stays null.
	 */
	private boolean isMasterUser;
	private FragmentTitledPagerAdapter adapter;
	private ViewPager pager;
	
	public String getPseudo() {
		return pseudo;
	}

	public boolean isMasterUser() {
		return isMasterUser;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A pseudo argument takes priority even when a user is connected.
		if (getArguments() != null && getArguments().getString("pseudo")!= null) {
			this.pseudo = getArguments().getString("pseudo");
			this.isMasterUser = false;
		} else {
			if (ConnexionManager.isConnected()){
				this.pseudo = ConnexionManager.getUser().getPseudoToUse();
				this.isMasterUser = true;
			}
		}
				
		List<FragmentTitled> fragmentListe = new ArrayList<FragmentTitled>();		
		fragmentListe.add(new FragmentCompteProfil());
		fragmentListe.add(new FragmentComptePosts());
		fragmentListe.add(new FragmentComptePhotos());
		fragmentListe.add(new FragmentCompteBlog());
		
		// preparation adapter pager
		adapter = new FragmentTitledPagerAdapter(getChildFragmentManager(), fragmentListe, isMasterUser);
		pager = (ViewPager) getView().findViewById(R.id.compte_pager);
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);
		
		//Bind the title indicator to the adapter
		TabPageIndicator titleIndicator = (TabPageIndicator)getView().findViewById(R.id.compte_indicator);
		titleIndicator.setFillViewport(true);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				manageTag(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// pager is assigned only in onViewCreated, so the check avoids tagging before the view
		// exists.
		if (pager != null) {
			manageTag(pager.getCurrentItem());
		}
		setCustomTagKey("AdSense");
		reloadPub();
	}
	
	public void manageTag(int position) {
		// Positions follow the order the pages were added; any other position sends no tag.
		if (position == 0) {
			TagHelper.getInstance(getActivity()).pushATPage("", "Compte", "Compte", "", "", "Profil", "", "", "");
			BatchHelper.tagScreen(BatchConstant.TAG_PROFILE);
		} else if (position == 1) {
			TagHelper.getInstance(getActivity()).pushATPage("", "Compte", "Compte", "", "", "Posts", "", "", "");
			BatchHelper.tagScreen(BatchConstant.TAG_POSTS);
		} else if (position == 2) {
			TagHelper.getInstance(getActivity()).pushATPage("", "Compte", "Compte", "", "", "Photos", "", "", "");
			BatchHelper.tagScreen(BatchConstant.TAG_PHOTOS);
		} else if (position == 3) {
			TagHelper.getInstance(getActivity()).pushATPage("", "Compte", "Compte", "", "", "Blog", "", "", "");
			BatchHelper.tagScreen(BatchConstant.TAG_BLOG);
		}
	}


	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		
		}
	};

}
