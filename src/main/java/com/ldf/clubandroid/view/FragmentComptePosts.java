/*
 * Shows a member's forum posts in the list inherited from FragmentCompteOnglet. charger builds the
 * adapter, wires the tap and scroll listeners, then asks UserManager for page 1. recevoir handles
 * the two broadcasts named by actions(): it refills the adapter from the user's cached post list
 * and sets the empty or error state. The chargement flag, set before each request and cleared in
 * recevoir, keeps the scroll listener from asking again while a reply is pending.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ldf.clubandroid.R;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.manager.UserManager;

/**
 * Onglet des messages du membre dans les forums, page suivante en fin de liste ; un message
 * touché ouvre son lien
 */
public class FragmentComptePosts extends FragmentCompteOnglet {

    /**
     * Created anew in each charger; recevoir clears it and adds the user's whole post list, so it
     * always mirrors that list rather than only the latest page.
     */
    private ArrayAdapter<PostUser> adapter;
    /**
     * Post count taken from the last OK broadcast; at 0 the scroll test totalItemCount < total is
     * false, so no further page is requested.
     */
    private int total;
    private boolean chargement;

    public FragmentComptePosts() {
        super(R.string.comptePosts, R.string.compteMesPosts);
    }

    @Override
    protected String[] actions() {
        return new String[]{UserManager.NOTIF_POSTUSER_OK, UserManager.NOTIF_POSTUSER_ERR};
    }

    @Override
    protected void charger() {
        // The adapter is bound to text1, but getView overwrites text1 with the title and text2
        // with the content, so the row never shows the item's default text.
        adapter = new ArrayAdapter<PostUser>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vue = super.getView(position, convertView, parent);
                ((TextView) vue.findViewById(android.R.id.text1)).setText(getItem(position).getTitre());
                ((TextView) vue.findViewById(android.R.id.text2)).setText(getItem(position).getContenu());
                return vue;
            }
        };
        getListe().setAdapter(adapter);
        getListe().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // false means no new-task flag; links that getPushIntent does not handle give null
                // and the tap does nothing.
                Intent intent = GlobalClubDrawer.getPushIntent(adapter.getItem(position).getUrl(), getActivity(), false);
                if (intent != null)
                    startActivity(intent);
            }
        });
        getListe().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fin de la liste atteinte : la page qui suit celles chargées
                if (!chargement && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount < total) {
                    // Example: 20 rows, first visible 12, 8 visible gives 20 >= 20, and with total
                    // 45 a further page is requested; once 45 rows are listed, paging stops.
                    chargement = true;
                    // Unlike the first call, no page number is passed; UserManager picks the page.
                    UserManager.getInstance(getActivity()).launchPostUserGetting(pseudo);
                }
            }
        });
        // Set before the first request so that scrolling during the initial load does not send a
        // second one.
        chargement = true;
        UserManager.getInstance(getActivity()).launchPostUserGetting(pseudo, 1);
    }

    @Override
    protected void recevoir(Intent intent) {
        // Cleared on error too, so reaching the end of the list again retries the request.
        chargement = false;
        if (UserManager.NOTIF_POSTUSER_OK.equals(intent.getAction())) {
            // A missing extra gives 0, which stops paging.
            total = intent.getIntExtra("count", 0);
            adapter.clear();
            adapter.addAll(UserManager.getInstance(getActivity()).getUser(pseudo).getListPostUser());
            etat(adapter.isEmpty() ? R.string.postsVide : 0);
        } else {
            etat(R.string.postsErreur);
        }
    }
}
