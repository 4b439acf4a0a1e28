/*
 * Displays one live feed, chosen by the all flag, as a paginated list. charger asks
 * ConnexionManager for a page; the broadcast receiver, registered on action names suffixed with
 * "-" plus all so the two feeds' instances ignore each other's replies, then updates page,
 * totalPage and the list from the connected user's cached feed. Pull-to-refresh reloads page 1,
 * the scroll listener requests the next page near the end, and a tap asks ConnexionManager for the
 * related resource and hides the live panel through the parent FragmentLive. setData supplies all
 * and title; they are also stored as arguments so onCreate restores them. The receiver lives from
 * onViewCreated to onDestroyView.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubandroid.wrapper.LiveBlogWrapper;
import com.ldf.clubandroid.wrapper.LiveCommentWrapper;
import com.ldf.clubandroid.wrapper.LiveFriendWrapper;
import com.ldf.clubandroid.wrapper.LivePhotoWrapper;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Un fil du live (le mien ou celui de mes amis), page par page ; un clic demande l'article ou la
 * photo concerné, que FragmentLive ouvre
 */
public class FragmentLiveType extends FragmentTitled {

    /**
     * Chooses the feed and the broadcast names; false listens for NOTIF_FEED_LIVE_OK + "-false".
     */
    private boolean all;
    private String title;
    /**
     * Last page reported by a broadcast; the scroll listener asks for page + 1 while it is below
     * totalPage.
     */
    private int page = 1;
    private int totalPage = 1;
    /**
     * True from charger until the receiver runs, blocking scroll-triggered requests meanwhile.
     */
    private boolean chargement = false;
    /**
     * Replaced by reference with the user's feed list on each OK reply; the adapter reads this
     * field directly, so the list shows whatever that list holds.
     */
    private List<LiveItem> lives = new ArrayList<>();
    private LiveAdapter adapter = new LiveAdapter();
    /**
     * Shared attacher obtained from the host GlobalClubDrawer in onViewCreated.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

    private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            // A refresh always restarts at page 1; the reply then resets page from its extra.
            charger(1);
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no view or activity the reply is dropped and chargement stays true.
            if (getView() == null || getActivity() == null)
                return;
            chargement = false;
            mPullToRefreshAttacher.setRefreshComplete();
            // Updated on both OK and error replies; a missing extra gives 1.
            page = intent.getIntExtra("page", 1);
            getView().findViewById(R.id.loader).setVisibility(View.GONE);
            // Only the OK action for this feed counts as success; the error action falls through
            // to the message below.
            boolean ok = intent.getAction().equals(ConnexionManager.NOTIF_FEED_LIVE_OK + "-" + all);
            if (ok) {
                totalPage = intent.getIntExtra("totalPage", 1);
                // The cached list of this feed is read only after the OK reply; on error the list
                // already shown is kept.
                lives = ConnexionManager.getUser().getListeFeedLive(all);
                adapter.notifyDataSetChanged();
            }
            // message : fil vide, ou erreur sans rien à montrer
            View erreur = getView().findViewById(R.id.erreurLayout);
            // The message shows only when nothing is listed, so an error with rows on screen
            // leaves the rows and no message.
            erreur.setVisibility(lives.isEmpty() ? View.VISIBLE : View.GONE);
            ((TextView) erreur.findViewById(R.id.textErreur)).setText(ok ? R.string.liveEmpty : R.string.error);
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes lives directly; the parent then hides the live panel, leaving the
            // resource reply to FragmentLive.
            ConnexionManager.getInstance(getActivity()).getRelatedRessource(lives.get(position));
            ((FragmentLive) getParentFragment()).hideLive();
        }
    };

    // la page suivante quand la fin du fil approche
    private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: page 2 of 5 with the last row visible calls charger(3); when page equals
            // totalPage nothing is requested.
            if (!chargement && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && page < totalPage)
                charger(page + 1);
        }
    };

    /**
     * Returns this so the fragment can be built and configured in one expression before it is
     * added.
     */
    public FragmentLiveType setData(boolean all, String title) {
        this.all = all;
        this.title = title;
        // Also kept as arguments, which a fragment recreated by the system gets back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putBoolean("all", all);
        arguments.putString("title", title);
        setArguments(arguments);
        return this;
    }

    private void charger(int page) {
        // Set before the request; only the broadcast receiver clears it.
        chargement = true;
        ConnexionManager.getInstance(getActivity()).launchFeedLiveGetting(page, all);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMasterUserTitle() {
        return title;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when setData was called, so all and title otherwise stay at their
        // defaults.
        if (getArguments() != null) {
            all = getArguments().getBoolean("all");
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_live_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView liste = (ListView) view.findViewById(R.id.live_listview);
        liste.setAdapter(adapter);
        liste.setOnItemClickListener(onItemClick);
        liste.setOnScrollListener(onScroll);
        // The host activity must be a GlobalClubDrawer or this cast fails.
        mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
        mPullToRefreshAttacher.addRefreshableView(liste, onRefreshListener);

        // Built from all, so setData or onCreate must have set it before the view is created.
        IntentFilter intentFilter = new IntentFilter(ConnexionManager.NOTIF_FEED_LIVE_OK + "-" + all);
        intentFilter.addAction(ConnexionManager.NOTIF_FEED_LIVE_ERR + "-" + all);
        // Not exported: only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Requested after registering, so the reply to page 1 cannot arrive before the receiver is
        // listening.
        charger(1);
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; it is logged instead of crashing.
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    /**
     * Lignes du fil, une vue (et son wrapper) par type d'élément
     */
    private class LiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lives.size();
        }

        @Override
        public LiveItem getItem(int position) {
            return lives.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One view type per LiveItem.Type, so a recycled row always carries the wrapper built for
         * its type and getView can reuse the tag.
         */
        @Override
        public int getViewTypeCount() {
            return LiveItem.Type.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            // The ordinal is always below values().length, as getViewTypeCount requires.
            return getItem(position).getType().ordinal();
        }

        // un nouvel ami n'a rien à ouvrir
        @Override
        public boolean isEnabled(int position) {
            // Disabled rows do not receive taps, so FRIEND items never reach onItemClick.
            return getItem(position).getType() != LiveItem.Type.FRIEND;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LiveItem live = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_live, parent, false);
                // The wrapper is chosen once, when the row is first inflated; any type other than
                // the three listed gets the comment wrapper.
                switch (live.getType()) {
                    case ARTICLE: convertView.setTag(new LiveBlogWrapper(convertView)); break;
                    case PHOTO: convertView.setTag(new LivePhotoWrapper(convertView)); break;
                    case FRIEND: convertView.setTag(new LiveFriendWrapper(convertView)); break;
                    default: convertView.setTag(new LiveCommentWrapper(convertView));
                }
            }
            // The wrapper's class, not the item's type, picks the branch; the view-type split
            // keeps the two in agreement.
            Object tag = convertView.getTag();
            String auteur = live.getAuteur();
            if (tag instanceof LiveBlogWrapper) {
                LiveBlogWrapper w = (LiveBlogWrapper) tag;
                w.getFeedLiveView().setAvatar(live.getAvatar());
                w.getFeedLiveText().setText(getString(R.string.liveArticle, auteur));
                w.getFeedLiveContentText().setText(live.getTitre());
                w.getFeedLivePhoto().setVisibility(View.GONE);
            } else if (tag instanceof LivePhotoWrapper) {
                LivePhotoWrapper w = (LivePhotoWrapper) tag;
                w.getFeedLiveView().setAvatar(live.getAvatar());
                w.getFeedLiveText().setText(getString(R.string.livePhoto, auteur));
                w.getFeedLiveContentText().setText(live.getTitre());
                // la photo, ou l'image par défaut si elle ne se charge pas
                w.getFeedLivePhoto().setImageResource(R.drawable.photo_defaut);
                if (!TextUtils.isEmpty(live.getImage()))
                    new AQuery(w.getFeedLivePhoto()).policy(0).image(live.getImage(), true, true, 0, R.drawable.photo_defaut);
            } else if (tag instanceof LiveFriendWrapper) {
                LiveFriendWrapper w = (LiveFriendWrapper) tag;
                w.getFeedLiveView().setAvatar(live.getAvatar());
                w.getFeedLiveText().setText(getString(R.string.liveFriend, auteur));
                // Friend rows hide the content text and photo; only friend rows reuse these views.
                w.getFeedLiveContentText().setVisibility(View.GONE);
                w.getFeedLivePhoto().setVisibility(View.GONE);
            } else {
                LiveCommentWrapper w = (LiveCommentWrapper) tag;
                ((AvatarView) w.getFeedLiveView()).setAvatar(live.getAvatar());
                w.getFeedLiveText().setText(getString(R.string.liveComment, auteur));
                w.getFeedLiveContentText().setText(live.getTitre());
                w.getFeedLivePhoto().setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
