/*
 * Live screen with a banner, showing two tabbed pages of FragmentLiveType (the user's own live and
 * everyone's) in a ViewPager driven by a TabPageIndicator. A receiver listens for the result of
 * loading related content: on success it opens either an article detail, after adding the article
 * to the user's blog feed if missing, or a gallery holding a one-photo album, then shows the pager
 * again 250 ms later; on error it shows a toast and the pager at once. showLive and hideLive swap
 * the tabs and pager against a loader. Page selection and resume push analytics tags for the
 * current page.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLive extends MasterBannerFragment {

	/**
	 * Assigned in onViewCreated; onResume reads its current item, which works because the view is
	 * created before the fragment resumes.
	 */
	private ViewPager pager;
	private FragmentTitledPagerAdapter adapter;

	/**
	 * Passed to FragmentLiveType.setData to choose the feed; LIVE_ME is added first and so is page
	 * 0.
	 */
	private static final boolean LIVE_ALL = true;
	private static final boolean LIVE_ME = false;

	/**
	 * Registered in onViewCreated and unregistered in onDestroyView, so it only acts while the
	 * view exists.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {

			if(getView() == null || getActivity() == null)
				return;

			if(intent.getAction().equals("clubdocti-related-ok")){
				// Without a live extra nothing is opened, but the pager is still shown again
				// below.
				LiveItem live = (LiveItem) intent.getSerializableExtra("live");

				if(live != null){
					try {
						if(live.getTypeComment() == LiveItem.CommentType.ARTICLE){
							// Both branches parse the json extra; a JSONException skips opening
							// anything but the delayed showLive still runs.
							BlogItem article = new BlogItem(new JSONObject(intent.getStringExtra("json")));

							User user = UserManager.getInstance(context).getUser(intent.getStringExtra("pseudo"));
							List<BlogItem> liste = user.getFeedBlog();
							boolean present = false;
							for(int i = 0; i < liste.size(); i++){
								// Matched by id: with a feed holding ids a and b and an article
								// with id b, present becomes true and the feed is left unchanged.
								if(liste.get(i).getId().equals(article.getId()))
									present = true;
							}
							if(!present){
								// The article is added to a copy, which is then stored back on the
								// user with setListeFeedBlog.
								liste = new ArrayList<>(liste);
								liste.add(article);
								user.setListeFeedBlog(0, liste);
							}
							startActivity(new Intent(getActivity(), ActivityArticleDetail.class).putExtra("article", article).putExtra("pseudo", intent.getStringExtra("pseudo")));
						}else{
							launchPhotoWithRessource(new JSONObject(intent.getStringExtra("json")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
                // The runnable rechecks getView because the fragment may have lost its view during
                // the 250 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null){
                            showLive();
                        }
                    }
                }, 250);
			}else if(intent.getAction().equals("clubdocti-related-err")){
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
				// The error path restores the pager immediately, unlike the delayed restore after
				// success.
				showLive();
			}

		}
	};

	/*
	 * ===================================
	 * 		    METHODES
	 * ===================================
	 */

	protected void launchPhotoWithRessource(JSONObject json) {
		// The photo is wrapped in a new album, appended to the logged user's album list, stored
		// back with setListeAlbums and opened in the gallery.
		String pseudo = ConnexionManager.getUser().getPseudoToUse();
		AlbumPhoto album = new AlbumPhoto("Photo Live", pseudo);
		List<Photo> listeImages = new ArrayList<>();
		listeImages.add(new Photo(getContext(), json));
		album.setListePhotos(listeImages);
		List<AlbumPhoto> liste = UserManager.getInstance(getActivity()).getUser(pseudo).getListeAlbums();
		liste.add(album);
		UserManager.getInstance(getActivity()).getUser(pseudo).setListeAlbums(liste, 1);
		startActivity(new Intent(getActivity(), ActivityGalleryPhotos.class).putExtra("album", album).putExtra("tag_user", "LoggedUser"));

	}

	protected void manageTag(int page) {
		// Page 0 is the LIVE_ME tab, tagged "Moi"; any other index is tagged "Mes amis", and both
		// record the same Batch screen.
		if(page == 0){
			TagHelper.getInstance(getActivity()).pushATPage("", "Live", "Live", "", "", "Moi", "", "", "");
            BatchHelper.tagScreen(BatchConstant.TAG_LIVE);
		}else{
			TagHelper.getInstance(getActivity()).pushATPage("", "Live", "Live", "", "", "Mes amis", "", "", "");
            BatchHelper.tagScreen(BatchConstant.TAG_LIVE);
		}
	}

	/*
	 * ===================================
	 * 		    OVERRIDE
	 * ===================================
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fra_live, container, false);

	}

	@Override
	public void onDestroyView() {
		// Removed before super.onDestroyView, matching its registration in onViewCreated; the
		// catch covers a receiver not registered on this activity.
		if(getActivity() != null){
			try{
				getActivity().unregisterReceiver(broadcastReceiver);
			}catch(IllegalArgumentException e){e.printStackTrace();}
		}
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();
		manageTag(pager.getCurrentItem());
		// The banner tag key is set before reloadPub so the reload uses it.
		setCustomTagKey("AdSense");
        reloadPub();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<FragmentTitled> listeFragments = new ArrayList<>();

        // Insertion order fixes the tab indices used by manageTag: LIVE_ME at 0, LIVE_ALL at 1.
        FragmentTitled liveMe = new FragmentLiveType().setData(LIVE_ME, getString(R.string.liveTitleMe));
		listeFragments.add(liveMe);
        FragmentTitled liveAll = new FragmentLiveType().setData(LIVE_ALL, getString(R.string.liveTitleAll));
        listeFragments.add(liveAll);

		IntentFilter intentFilter;
		intentFilter = new IntentFilter();
		intentFilter.addAction("clubdocti-related-err");
		intentFilter.addAction("clubdocti-related-ok");
		ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		adapter = new FragmentTitledPagerAdapter(getChildFragmentManager(), listeFragments);

		pager = (ViewPager) getView().findViewById(R.id.live_pager);
		// With two pages a limit of 4 keeps both page fragments alive while switching tabs.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) getView().findViewById(R.id.live_indicator);
		indicator.setFillViewport(true);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageSelected(int position) {
					// Tags each newly selected page; the initial page is tagged from onResume.
					manageTag(position);

			}
			@Override
			public void onPageScrollStateChanged(int state) {}

		});
	}

	/**
	 * Exact reverse of hideLive: tabs, pager and separators shown, loader hidden.
	 */
	protected void showLive() {
		getView().findViewById(R.id.live_indicator).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.live_pager).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.separator).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ombre).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loaderLive).setVisibility(View.GONE);
	}

	protected void hideLive() {
		getView().findViewById(R.id.live_indicator).setVisibility(View.GONE);
		getView().findViewById(R.id.live_pager).setVisibility(View.GONE);
		getView().findViewById(R.id.separator).setVisibility(View.GONE);
		getView().findViewById(R.id.ombre).setVisibility(View.GONE);
		getView().findViewById(R.id.loaderLive).setVisibility(View.VISIBLE);
	}
}
