/*
 * Shows one friends list of a given type, whose title and type are read back from arguments in
 * onCreate. onResume asks ConnexionManager to fetch the list. The reply arrives as a broadcast
 * whose action is an ok or err prefix followed by the type, and the receiver fills the ListView
 * with an AmisAdapter or sets an empty one with an error message. Pull-to-refresh hides the list
 * and the error, shows the loader and fetches again. Tapping a friend opens ActivityCompte for
 * that friend's rewritten pseudo.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.AmisAdapter;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentAmisType extends FragmentTitled {

	/*
	 * FIELDS
	 */
	private String type;
	private String title;
	/**
	 * Taken from the host, which must be a GlobalClubDrawer for the cast in initPullToRefresh;
	 * when it is null no refresh listener is attached.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
	
	/*
	 * LISTENERS
	 */
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view){
			// Only the loader stays visible until the receiver shows either the list or the error.
			getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
			getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.amis_listview).setVisibility(View.GONE);
			ConnexionManager.getInstance(getActivity()).launchAmisGetting(type);
		}
	};
	
	private AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View vue, int pos, long id) {
			// Each item is an Ami, because the list's adapter is always an AmisAdapter built from
			// a List<Ami>.
			final Ami amiClicked = (Ami) adapter.getItemAtPosition(pos);
			Intent profil = new Intent(getActivity(), ActivityCompte.class);
			profil.putExtra("pseudo", amiClicked.getPseudoRewritten());
			
			startActivity(profil);
		}
	};
    
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A reply can arrive after the view is gone or the fragment is detached; there is
			// nothing to update then.
			if (getView() == null || getActivity() == null) {
				return;
			}
			// Any other action, which under this filter can only be the err one, shows an empty
			// list with the loading error.
			if (intent.getAction().equals("clubdocti-amis-ok" + type)) {
				mPullToRefreshAttacher.setRefreshComplete();
				getView().findViewById(R.id.loader).setVisibility(View.GONE);
				// The list is read from the connected user for this type, and the adapter below
				// reads it a second time.
				List<Ami> listeAmis = ConnexionManager.getUser().getListeAmis(type);
				getView().findViewById(R.id.amis_listview).setVisibility(View.VISIBLE);
				((ListView)getView().findViewById(R.id.amis_listview)).setAdapter(new AmisAdapter(getActivity(), ConnexionManager.getUser().getListeAmis(type)));
				((ListView)getView().findViewById(R.id.amis_listview)).setOnItemClickListener(OnItemClick);
				
				// On an empty list the list view still shows its empty adapter, and the error
				// layout shows the empty message over it.
				if (listeAmis.size() == 0) {
					getView().findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
					((TextView)getView().findViewById(R.id.erreurLayout).findViewById(R.id.textErreur)).setText(R.string.friendsErrorEmpty);
				} else {
					getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
				}
				
			} else {
				mPullToRefreshAttacher.setRefreshComplete();
				getView().findViewById(R.id.amis_listview).setVisibility(View.VISIBLE);
				((ListView)getView().findViewById(R.id.amis_listview)).setAdapter(new AmisAdapter(getActivity(), new ArrayList<Ami>()));
				getView().findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.loader).setVisibility(View.GONE);
				((TextView)getView().findViewById(R.id.erreurLayout).findViewById(R.id.textErreur)).setText(R.string.friendsErrorLoading);
			}
		}
	};
	
	/*
	 * METHODS
	 */
	
	private void initPullToRefresh() {
		
		mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
		if (mPullToRefreshAttacher != null){
			// Needs the view to exist, which is why it is called from onViewCreated.
			mPullToRefreshAttacher.addRefreshableView(getView().findViewById(R.id.amis_listview), onRefreshListener);
		}
	}
	
	/*
	 * GETTERS & SETTERS
	 */
	
	public void setConfig(String title, String type) {
		this.title = title;
		this.type = type;
		// Also kept as arguments, which a fragment recreated by the system gets back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("type", type);
		setArguments(arguments);
	}	
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public String getMasterUserTitle() {
		return title;
	}
	
	/*
	 * METHODS LIFECYCLE FRAGMENT
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			title = getArguments().getString("title");
			type = getArguments().getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_amis_type, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initPullToRefresh();
		
		// Both actions go in one filter; for type "invited/" the receiver gets the ok prefix plus
		// "invited/" and the err prefix plus "invited/".
		IntentFilter intentListeAmis = new IntentFilter("clubdocti-amis-ok" + type);
		intentListeAmis.addAction("clubdocti-amis-err" + type);
		getActivity().registerReceiver(broadcastReceiver, intentListeAmis);
	}
	
	@Override
	public void onResume() {
		
		if (getView() != null && getActivity() != null) {
			// The loader replaces the list only before the first reply; after that, each resume
			// fetches again while the old list stays visible.
			if (((ListView) getView().findViewById(R.id.amis_listview)).getAdapter() == null) {
				getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.amis_listview).setVisibility(View.GONE);
			}
			ConnexionManager.getInstance(getActivity()).launchAmisGetting(type);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		
		// Without an activity there is nothing to unregister from; IllegalArgumentException is
		// raised when the receiver was never registered.
		if (getActivity() != null) {
			try {
				getActivity().unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		
		super.onDestroyView();
	}

	@Override
	public int getHeight() {
		return 0;
	}
}
