/*
 * Hosts three FragmentAmisType pages in a ViewPager with a tab indicator: all friends, friends to
 * confirm and pending invitations. Each page gets a title string and a type path suffix. Selecting
 * a page, and resuming on the current page, sends a screen tag through TagHelper and BatchHelper
 * chosen by position. Resume also sets a custom tag key and calls reloadPub from
 * MasterBannerFragment.
 */
package com.ldf.clubandroid.view;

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

import java.util.ArrayList;
import java.util.List;

public class FragmentAmis extends MasterBannerFragment {
	
	/*
	 * FIELDS
	 */
	private ViewPager pager;
	
	/*
	 * METHODS LIFECYCLE FRAGMENT
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_amis, container, false);
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		List<FragmentTitled> fragmentListe = new ArrayList<FragmentTitled>();		
		
		FragmentAmisType allAmis = new FragmentAmisType();
		// The all-friends page uses an empty suffix, while the others use "to_validate/" and
		// "invited/"; each page also builds its broadcast actions from this type.
		allAmis.setConfig(getString(R.string.friendsTitleAll), "");
		fragmentListe.add(allAmis);
		
		FragmentAmisType allToConfirm = new FragmentAmisType();
		allToConfirm.setConfig(getString(R.string.friendsTitleConfirm), "to_validate/");
		fragmentListe.add(allToConfirm);
		
		FragmentAmisType allWaiting = new FragmentAmisType();
		allWaiting.setConfig(getString(R.string.friendsTitlePending), "invited/");
		fragmentListe.add(allWaiting);
						
		// preparation adapter pager
		FragmentTitledPagerAdapter adapter = new FragmentTitledPagerAdapter(getChildFragmentManager(), fragmentListe);
		pager = (ViewPager) getView().findViewById(R.id.amis_pager);
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);

    	//Bind the title indicator to the adapter
		TabPageIndicator titleIndicator = (TabPageIndicator)getView().findViewById(R.id.amis_indicator);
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
		// pager is assigned in onViewCreated, so the page tag for whatever page is current is sent
		// again on each resume.
		manageTag(pager.getCurrentItem());
		setCustomTagKey("AdSense");
		reloadPub();
	}
	
	protected void manageTag(int position) {
		// Positions follow the order the pages were added; any position other than 0 or 1 takes
		// the pending branch, which is page 2.
		if (position == 0) {
			TagHelper.getInstance(getActivity()).pushATPage("", "Amis", "Amis", "", "", "Tous", "", "", "");
			BatchHelper.tagScreen(BatchConstant.TAG_FRIENDS_TYPE_ALL);
		} else if (position == 1) {
			TagHelper.getInstance(getActivity()).pushATPage("", "Amis", "Amis", "", "", "A valider", "", "", "");
			BatchHelper.tagScreen(BatchConstant.TAG_FRIENDS_TYPE_TO_VALIDATE);
		} else {
			TagHelper.getInstance(getActivity()).pushATPage("", "Amis", "Amis", "", "", "En attente", "", "", "");
			BatchHelper.tagScreen(BatchConstant.TAG_FRIENDS_TYPE_WAITING);
		}
	}
}
