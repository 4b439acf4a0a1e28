package com.ldf.clubandroid.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmisDrapeauxLiveTest {
    private Context context;

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void deconnecter() {
        if (ConnexionManager.isConnected())
            ApiStandIn.attendre(ConnexionManager.getInstance(context)::signOut, ConnexionManager.NOTIF_DECONNEXION);
    }

    /** Vue de l'onglet i d'un pager */
    private static View onglet(View ecran, int pager, int i) {
        ViewPager p = ecran.findViewById(pager);
        return ((FragmentTitledPagerAdapter) p.getAdapter()).getItem(i).getView();
    }

    /** Tire la vue vers le bas depuis son haut, comme pour rafraîchir */
    private static void tirer(View vue) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 600}})
            vue.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
    }

    private static String message(View vue) {
        return ((TextView) vue.findViewById(R.id.textErreur)).getText().toString();
    }

    private static ActivityDrapeaux drapeaux() {
        ForumManager.getInstance(RuntimeEnvironment.getApplication()).resetDrapeaux("favorite");
        Intent intent = GlobalClubDrawer.getPushIntent("clubdocti://drapeaux", RuntimeEnvironment.getApplication(), false);
        return Robolectric.buildActivity(ActivityDrapeaux.class, intent).setup().get();
    }

    @Test
    public void drapeauxPageParPage() {
        assertNotNull(ApiStandIn.connecter());
        ActivityDrapeaux ecran = drapeaux();
        ViewPager pager = ecran.findViewById(R.id.drapeaux_pager);
        assertEquals("Favoris", pager.getAdapter().getPageTitle(0));
        assertEquals("Participations", pager.getAdapter().getPageTitle(1));
        RecyclerView liste = onglet(ecran.getWindow().getDecorView(), R.id.drapeaux_pager, 0).findViewById(R.id.sujets_listview);
        assertTrue(ApiStandIn.attendreQue(() -> liste.getAdapter() != null && liste.getAdapter().getItemCount() == 35));

        // Au bas de la liste : la ligne de chargement, puis la page suivante à la suite
        liste.scrollBy(0, 100000);
        assertEquals(36, liste.getAdapter().getItemCount());
        assertTrue(ApiStandIn.attendreQue(() -> liste.getAdapter().getItemCount() == 38));

        // Tirer en haut de la liste : elle repart de la première page
        liste.scrollToPosition(0);
        ApiStandIn.attendreQue(() -> !liste.canScrollVertically(-1));
        tirer(liste);
        assertTrue(ApiStandIn.attendreQue(() -> liste.getAdapter().getItemCount() == 35));

        // Un sujet ouvre son lien
        ApiStandIn.attendreQue(() -> liste.findViewHolderForAdapterPosition(0) != null);
        liste.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(ecran).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("/sujets/47.html"));

        // David n'a aucun favori
        deconnecter();
        assertNotNull(ApiStandIn.connecter("david", "david-secret"));
        View vide = onglet(drapeaux().getWindow().getDecorView(), R.id.drapeaux_pager, 0);
        assertTrue(ApiStandIn.attendreQue(() -> vide.findViewById(R.id.aucunSujet).getVisibility() == View.VISIBLE));
        assertEquals("Aucun sujet sous ce drapeau.", message(vide));
    }
}
