/*
 * Shows a paged list of topics that ForumManager fetches for a given type and sujetStyle, both
 * read back from the fragment arguments in onCreate. onStart sends a request. When a broadcast
 * whose action ends with the type arrives, initView reads the stored DrapeauxResult for sujetStyle
 * and either fills the RecyclerView adapter or shows the empty message. Pull-to-refresh resets the
 * stored result and requests again. Scrolling near the end asks for more only while the result
 * carries a next-page link. The receiver is registered in onViewCreated, after the views are
 * found, and is unregistered in onDestroyView.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.SujetRecyclerAdapter;
import com.ldf.clubandroid.custom.EndlessRecyclerViewScrollListener;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ForumManager;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentAllDrapeaux extends FragmentTitled {

    /*
     * FIELDS
     */
    private String type = null;
    /**
     * Key under which ForumManager stores and returns the DrapeauxResult; every request, reset and
     * read in this class passes it.
     */
    private String sujetStyle;
    private RecyclerView sujetsListview;
    private SujetRecyclerAdapter mAdapterSujet;
    private View sujetsProgress;
    private View sujetsErreur;
    /**
     * Comes from the host ActivityDrapeaux and may be null, in which case no refresh listener is
     * attached to the list.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
    private RecyclerView.OnScrollListener mScrollListener;

    /*
     * LISTENERS
     */
    private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            // If the empty message is showing, it is swapped for the loader so the refresh shows
            // progress; initView hides the loader again when the reply arrives.
            if (sujetsErreur.getVisibility()==View.VISIBLE){
                sujetsErreur.setVisibility(View.GONE);
                sujetsProgress.setVisibility(View.VISIBLE);
            }
            // The stored result for sujetStyle is reset before asking again; this request passes 0
            // where onStart and load-more pass 1.
            ForumManager.getInstance(getActivity()).resetDrapeaux(sujetStyle);
            ForumManager.getInstance(getActivity()).launchDrapeauxRequest(null, type,0, sujetStyle);
        }
    };

    private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match the filter built in onViewCreated: for type "abc" it is the
            // fixed prefix followed by "abc", so fragments of other types ignore this reply.
            if (("clubdocti-end_req_sujets_drapeaux"+type).equals(intent.getAction())){
                initView();
                mPullToRefreshAttacher.setRefreshComplete();
            }
        }
    };

    private View.OnClickListener mClicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = GlobalClubDrawer.getPushIntent(v.getTag().toString(), getActivity(), false);
            startActivity(intent);
        }
    };

    /*
     * METHODS
     */
    private void initPullToRefresh() {

        mPullToRefreshAttacher = ((ActivityDrapeaux) getActivity()).getmPullToRefreshAttacher();
        if (mPullToRefreshAttacher != null){
            mPullToRefreshAttacher.addRefreshableView(sujetsListview, onRefreshListener);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        sujetsListview.setLayoutManager(layoutManager);

        mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The result is read again on each call, so paging follows whatever the last reply
                // stored; no result, or an empty next-page link, ends paging and clears the
                // loading state.
                DrapeauxResult result = ForumManager.getInstance(getActivity()).getDrapeaux(sujetStyle);

                if (result == null || TextUtils.isEmpty(result.getNextPageHref())){
                    if (mAdapterSujet != null)
                        mAdapterSujet.setLoading(false);
                    return;
                }
                // The reply comes back through broadCastReceiver, which calls initView to refresh
                // the list with the stored result.
                ForumManager.getInstance(getActivity()).launchDrapeauxRequest(null, type,1, sujetStyle);
                mAdapterSujet.setLoading(true);
            }
        };
        sujetsListview.addOnScrollListener(mScrollListener);
    }

    private void initView() {
        DrapeauxResult result = ForumManager.getInstance(getContext()).getDrapeaux(sujetStyle);

        List<Sujet> sujets = null;

        if (result != null){
            sujets = result.getSujets();
        }

        // A null result, a null list and an empty list all lead to the same empty message.
        if (sujets == null || (sujets.isEmpty())){//No data
            sujetsProgress.setVisibility(View.GONE);
            sujetsErreur.setVisibility(View.VISIBLE);
            ((TextView)sujetsErreur.findViewById(R.id.textErreur)).setText(R.string.categoryFlagEmpty);
        }else {
            // The adapter is built once per view; later replies only replace its items with the
            // new result.
            if (mAdapterSujet == null){
                mAdapterSujet = new SujetRecyclerAdapter(getActivity(), result, mClicListener);
                sujetsListview.setAdapter(mAdapterSujet);
            } else {
                mAdapterSujet.setItemsObjects(result);
            }
            sujetsProgress.setVisibility(View.GONE);
            sujetsErreur.setVisibility(View.GONE);
            sujetsListview.setVisibility(View.VISIBLE);
        }
    }

    /*
     * GETTERS & SETTERS
     */

    public String getSujetStyle() {
        return sujetStyle;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return type;
    }

    @Override
    public String getMasterUserTitle() {
        return type;
    }

    /*
     * METHODS LIFECYCLE FRAGMENT
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present whenever setType was used, including after the system recreates
        // the fragment.
        if (getArguments() != null) {
            type = getArguments().getString("type");
            sujetStyle = getArguments().getString("sujetStyle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_sujets_recycler, container, false);
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering throws if the receiver was never registered, as when type is null and
            // onViewCreated returned early; the catch covers that case.
            getActivity().unregisterReceiver(broadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The next view gets its own adapter, and the attacher lets go of this list.
        mAdapterSujet = null;
        if (mPullToRefreshAttacher != null)
            mPullToRefreshAttacher.removeRefreshableView(sujetsListview);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start sends a request again, so coming back to the screen reloads the list through
        // the receiver.
        ForumManager.getInstance(getActivity()).launchDrapeauxRequest(null, type,1, sujetStyle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sujetsProgress = view.findViewById(R.id.loader);
        sujetsErreur = view.findViewById(R.id.aucunSujet);
        sujetsListview = (RecyclerView) view.findViewById(R.id.sujets_listview);
        // The views must be looked up first, because initPullToRefresh and initRecyclerView both
        // use sujetsListview.
        initPullToRefresh();
        initRecyclerView();
        // Without a type there is no action to listen for, so no receiver is registered and
        // initView is never triggered by a reply.
        if (type == null)
            return;

        IntentFilter intentSujetCatRecu = new IntentFilter("clubdocti-end_req_sujets_drapeaux"+type);
        getActivity().registerReceiver(broadCastReceiver, intentSujetCatRecu);
    }

    /**
     * Returns this so the call can be chained straight after construction.
     */
    public FragmentAllDrapeaux setType(String type, String sujetStyle) {
        this.type = type;
        this.sujetStyle = sujetStyle;
        // Also kept as arguments, which a fragment recreated by the system gets back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        arguments.putString("sujetStyle", sujetStyle);
        setArguments(arguments);
        return this;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
