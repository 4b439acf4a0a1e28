/*
 * Main activity: a navigation drawer whose entries come from MenuManager, and a content frame that
 * shows the section fragment for an app link. Links come from the EXTRA_URL extra of the starting
 * or new intent and from menu taps, all passing through getPushIntent. It makes a VIEW intent for
 * web addresses, an intent back to this activity for sections, or the flags activity.
 * afficherSection swaps in the fragment and records urlSection for the menu highlight; a broadcast
 * receiver re-runs it on connection changes, so member sections switch between FragmentIdentifier
 * and their screen. onCreate also starts the connection and consent setup.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.manager.DidomiManager;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.Arrays;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * Lanceur : menu latéral (MenuManager) et cadre où s'affiche la rubrique choisie
 */
public class GlobalClubDrawer extends MasterBannerActivity {

    public static final String EXTRA_URL = "url";
    /**
     * Prefix removed before matching, so a link wrapped in it is handled like the bare link.
     */
    private static final String WEBAPP = "clubdocti://webapp/";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private MenuAdapter mMenuAdapter;
    private PullToRefreshAttacher mPullToRefreshAttacher;
    // Lien de la rubrique affichée (son icône est "on")
    private String urlSection;
    // Rubriques réservées aux membres : FragmentIdentifier tant que personne n'est connecté
    private static final List<String> RUBRIQUES_MEMBRES = Arrays.asList("clubdocti://compte", "clubdocti://amis", "clubdocti://live");

    /**
     * Fragment d'une rubrique du lanceur, null si elle n'a pas encore d'écran
     */
    private static Fragment creerSection(String url) {
        // A switch on a null String throws, so both callers test for null first.
        switch (url) {
            case "clubdocti://compte": return new FragmentCompte();
            case "clubdocti://amis": return new FragmentAmis();
            case "clubdocti://live": return new FragmentLive();
            default:
                return null;
        }
    }

    public static Intent getPushIntent(String url, Context context) {
        return getPushIntent(url, context, true);
    }

    /**
     * Intent ouvrant un lien de l'app, ou null. depuisPush : le lien vient de hors de l'app
     * (notification), l'écran s'ouvre alors dans une nouvelle tâche
     */
    public static Intent getPushIntent(String url, Context context, boolean depuisPush) {
        if (url == null)
            return null;
        if (url.startsWith(WEBAPP))
            url = url.substring(WEBAPP.length());
        Intent intent = null;
        // Web addresses open outside the app in a VIEW intent.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (creerSection(url) != null || RUBRIQUES_MEMBRES.contains(url)) {
            // CLEAR_TOP with SINGLE_TOP lets an existing instance receive the link in onNewIntent
            // rather than stacking a new one.
            intent = new Intent(context, GlobalClubDrawer.class).putExtra(EXTRA_URL, url)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if ("clubdocti://drapeaux".equals(url)) { // écran en activité
            intent = new Intent(context, ActivityDrapeaux.class);
        }
        // Needed when the intent is started from outside an activity, as from a notification.
        if (intent != null && depuisPush)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_global_club_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.menu_ouvrir, R.string.menu_fermer);
        // The toggle listens to the drawer so the home icon follows its open and closed state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        initActionBar();

        // Initialised before the adapter is attached, since the adapter reads the menu items on
        // each call.
        MenuManager.getInstance(this).initMenu();
        mMenuAdapter = new MenuAdapter();
        ListView menu = (ListView) findViewById(R.id.menu_liste);
        menu.setAdapter(mMenuAdapter);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getPushIntent(mMenuAdapter.getItem(position).getUrl(), GlobalClubDrawer.this, false);
                if (intent != null)
                    startActivity(intent);
                mDrawerLayout.closeDrawers();
            }
        });
        IntentFilter filtre = new IntentFilter(MenuManager.NOTIF_MENU_INIT);
        filtre.addAction(ConnexionManager.NOTIF_CONNEXION);
        filtre.addAction(ConnexionManager.NOTIF_DECONNEXION);
        // Registered before connect() below, so a connection broadcast it triggers is not missed.
        ContextCompat.registerReceiver(this, broadcastReceiver, filtre, ContextCompat.RECEIVER_NOT_EXPORTED);

        ConnexionManager.getInstance(this).connect();
        DidomiManager.getInstance().initDidomi(this, new DidomiManager.InitDidomiListener() {
            @Override
            public void onInit() {
                // Notice tant que le consentement n'est pas recueilli ; sa réponse met les vendors à jour
                if (DidomiManager.getInstance().isFirstCallDone(GlobalClubDrawer.this))
                    DidomiManager.getInstance().updateConsent(GlobalClubDrawer.this);
                else
                    DidomiManager.getInstance().showNotice(GlobalClubDrawer.this);
            }

            @Override
            public void onError() {
            }
        });

        // With no extra, afficherSection does nothing and the home view stays.
        afficherSection(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        afficherSection(intent.getStringExtra(EXTRA_URL));
    }

    /**
     * Affiche la rubrique du lien dans le cadre (l'identification pour une rubrique de membre
     * sans membre connecté) ; sans rubrique, l'accueil reste
     */
    public void afficherSection(String url) {
        // Example: a member link while disconnected gives FragmentIdentifier, and urlSection still
        // records that link, so the later connection broadcast calls afficherSection again and
        // shows the real section.
        Fragment fragment = RUBRIQUES_MEMBRES.contains(url) && !ConnexionManager.isConnected() ? new FragmentIdentifier()
                : url == null ? null : creerSection(url);
        if (fragment == null)
            return;
        urlSection = url;
        findViewById(R.id.accueil).setVisibility(View.GONE);
        // commitAllowingStateLoss lets the receiver or onNewIntent switch sections after state is
        // saved; such a switch may be missing after a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenu, fragment).commitAllowingStateLoss();
        HideMenuItem item = MenuManager.getInstance(this).getItemMenu(url);
        // The title changes only when the menu has an entry for this link; otherwise the previous
        // title stays.
        if (item != null)
            getSupportActionBar().setTitle(item.getTitle());
        // Redraws the menu so the icon of the new urlSection is shown as selected.
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contenu);
        // Only the identification screen receives forwarded activity results.
        if (fragment instanceof FragmentIdentifier)
            ((FragmentIdentifier) fragment).onActivityResultCustom(requestCode, resultCode, data);
    }

    public PullToRefreshAttacher getmPullToRefreshAttacher() {
        // Created on first request and shared with fragments such as FragmentLiveType.
        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
        return mPullToRefreshAttacher;
    }

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.app_name);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
        getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after restore so the drawer icon matches the drawer's actual state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadPub();
    }

    // retour, menu ouvert : le menu se ferme
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) mDrawerLayout.closeDrawers();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Un menu plus récent est arrivé, ou un membre s'est connecté ou déconnecté : la rubrique
     * affichée passe de l'identification à son écran et inversement
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new menu only needs a redraw; connection or disconnection re-shows urlSection,
            // which does nothing while it is null.
            if (MenuManager.NOTIF_MENU_INIT.equals(intent.getAction()))
                mMenuAdapter.notifyDataSetChanged();
            else
                afficherSection(urlSection);
        }
    };

    /**
     * Lignes du menu : titre et icône de chaque entrée
     */
    private class MenuAdapter extends BaseAdapter {

        /**
         * Read from MenuManager on each call, so the adapter always reflects the current menu
         * without holding its own copy.
         */
        private List<HideMenuItem> items() {
            return MenuManager.getInstance(GlobalClubDrawer.this).getItemsMenu();
        }

        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public HideMenuItem getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.row_menu, parent, false);
            HideMenuItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.menu_titre)).setText(item.getTitle());
            // The entry whose link equals urlSection gets the selected icon; its link must not be
            // null.
            MenuManager.setLogo((ImageView) convertView.findViewById(R.id.menu_icone), item.getUrl().equals(urlSection), item);
            return convertView;
        }
    }
}
