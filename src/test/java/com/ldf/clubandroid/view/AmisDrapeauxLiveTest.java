package com.ldf.clubandroid.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.ConnexionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // Signs out only when a session exists, which makes it harmless to call this method
        // mid-test as drapeauxPageParPage does; attendre runs signOut and waits for the
        // NOTIF_DECONNEXION notification.
        if (ConnexionManager.isConnected())
            ApiStandIn.attendre(ConnexionManager.getInstance(context)::signOut, ConnexionManager.NOTIF_DECONNEXION);
        ApiStandIn.finirTaches();
    }

    /** Vue de l'onglet i d'un pager */
    private static View onglet(View ecran, int pager, int i) {
        ViewPager p = ecran.findViewById(pager);
        // getView() is the fragment's current view, so after a detach and attach a caller must
        // fetch it again rather than keep an old reference.
        return ((FragmentTitledPagerAdapter) p.getAdapter()).getItem(i).getView();
    }

    /** Tire la vue vers le bas depuis son haut, comme pour rafraîchir */
    private static void tirer(View vue) {
        // All four events share one down time and event time, t, so the gesture has no duration
        // between steps.
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y coordinate, with x fixed at 50: down at y 5, moves to 100
        // and 300, up at 600, a 595-pixel drag downward from near the top.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 600}})
            vue.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
    }

    private static String message(View vue) {
        // Text of the textErreur view, used both for error messages and for empty-list messages.
        return ((TextView) vue.findViewById(R.id.textErreur)).getText().toString();
    }

    private static ActivityDrapeaux drapeaux() {
        // The false argument is passed as is; the result is the intent the app builds for the
        // drapeaux push URL.
        Intent intent = GlobalClubDrawer.getPushIntent("clubdocti://drapeaux", RuntimeEnvironment.getApplication(), false);
        return Robolectric.buildActivity(ActivityDrapeaux.class, intent).setup().get();
    }

    /**
     * Follows one favourites list from first load through paging, pull-to-refresh, opening a
     * topic, fragment re-attach and recreation, then checks an empty list for another user.
     */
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
        // 35 topics plus 1 loading row gives 36 while the next page is loading.
        assertEquals(36, liste.getAdapter().getItemCount());
        // 38 rows once the loading row is replaced: the second page adds 3 topics.
        assertTrue(ApiStandIn.attendreQue(() -> liste.getAdapter().getItemCount() == 38));

        // Tirer en haut de la liste : elle repart de la première page
        liste.scrollToPosition(0);
        // The result is not asserted; this wait only lets the scroll settle so that the pull
        // starts from the top.
        ApiStandIn.attendreQue(() -> !liste.canScrollVertically(-1));
        tirer(liste);
        // A refresh drops the appended page and goes back to the 35 topics of page 1.
        assertTrue(ApiStandIn.attendreQue(() -> liste.getAdapter().getItemCount() == 35));

        // Un sujet ouvre son lien
        ApiStandIn.attendreQue(() -> liste.findViewHolderForAdapterPosition(0) != null);
        liste.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click is expected to start a VIEW intent on the topic URL rather than an in-app
        // screen.
        Intent page = shadowOf(ecran).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("/sujets/47.html"));

        // L'onglet perd sa vue puis la retrouve (fragment gardé) : la liste revient
        Fragment favoris = ((FragmentTitledPagerAdapter) pager.getAdapter()).getItem(0);
        // commitNow runs each transaction synchronously, so the view is destroyed and rebuilt
        // before the next line reads it.
        ecran.getSupportFragmentManager().beginTransaction().detach(favoris).commitNow();
        ecran.getSupportFragmentManager().beginTransaction().attach(favoris).commitNow();
        RecyclerView revue = favoris.getView().findViewById(R.id.sujets_listview);
        assertTrue(ApiStandIn.attendreQue(() -> revue.getAdapter() != null && revue.getAdapter().getItemCount() > 0));
        // L'écran recréé (rotation) garde le drapeau de ses onglets
        ActivityDrapeaux tourne = Robolectric.buildActivity(ActivityDrapeaux.class, ecran.getIntent()).setup().recreate().get();
        RecyclerView rendue = tourne.findViewById(R.id.sujets_listview);
        assertTrue(ApiStandIn.attendreQue(() -> rendue.getAdapter() != null && rendue.getAdapter().getItemCount() > 0));

        // David n'a aucun favori
        deconnecter();
        assertNotNull(ApiStandIn.connecter("david", "david-secret"));
        View vide = onglet(drapeaux().getWindow().getDecorView(), R.id.drapeaux_pager, 0);
        assertTrue(ApiStandIn.attendreQue(() -> vide.findViewById(R.id.aucunSujet).getVisibility() == View.VISIBLE));
        assertEquals("Aucun sujet sous ce drapeau.", message(vide));
    }

    /** Attend l'écran que l'app démarre */
    private static Intent demarree(GlobalClubDrawer ecran) {
        // A one-element array lets the lambda store the intent it pops. The check short-circuits
        // once an intent is stored, so it is not overwritten by a later call that returns null.
        Intent[] intent = new Intent[1];
        ApiStandIn.attendreQue(() -> intent[0] != null || (intent[0] = shadowOf(ecran).getNextStartedActivity()) != null);
        // Null if no activity was started before the wait ended.
        return intent[0];
    }

    private static GlobalClubDrawer rubrique(String url) {
        return Robolectric.buildActivity(GlobalClubDrawer.class, GlobalClubDrawer.getPushIntent(url, RuntimeEnvironment.getApplication(), false)).setup().get();
    }

    /**
     * Signs in as bruno-levy: one friend on the first tab, empty second and third tabs, opening a
     * friend's account, and a refresh with the server down.
     */
    @Test
    public void amis() throws Exception {
        assertNotNull(ApiStandIn.connecter("bruno-levy", "bruno-secret"));
        GlobalClubDrawer ecran = rubrique("clubdocti://amis");
        View vue = ecran.findViewById(R.id.contenu);
        ViewPager pager = vue.findViewById(R.id.amis_pager);
        assertEquals("À valider", pager.getAdapter().getPageTitle(1));
        View tous = onglet(vue, R.id.amis_pager, 0);
        ListView liste = tous.findViewById(R.id.amis_listview);
        assertTrue(ApiStandIn.attendreQue(() -> liste.getAdapter() != null && liste.getCount() == 1));
        // getView with a null convertView renders row 0 directly from the adapter, without relying
        // on laid-out children.
        assertEquals("Alice", ((TextView) liste.getAdapter().getView(0, null, liste).findViewById(R.id.ami_text)).getText());
        // Bruno n'a rien à valider ni en attente
        for (int i = 1; i < 3; i++) {
            View o = onglet(vue, R.id.amis_pager, i);
            assertTrue(ApiStandIn.attendreQue(() -> o.findViewById(R.id.erreurLayout).getVisibility() == View.VISIBLE));
            assertEquals("Aucun ami dans cette liste.", message(o));
        }
        // Un ami ouvre son compte
        liste.performItemClick(null, 0, 0);
        Intent compte = demarree(ecran);
        assertEquals(ActivityCompte.class.getName(), compte.getComponent().getClassName());
        assertEquals("alice", compte.getStringExtra("pseudo"));
        // Rafraîchir sans serveur
        assertTrue(ApiStandIn.sansServeur(() -> {
            tirer(liste);
            return ApiStandIn.attendreQue(() -> message(tous).equals("La liste n'a pas pu être chargée."));
        }));
        // A failed refresh leaves the list empty, not showing its old row.
        assertEquals(0, liste.getCount());
    }

    /**
     * Renders each row from the adapter and collects its feed_live_text, in list order.
     */
    private static List<String> textes(ListView liste) {
        List<String> textes = new ArrayList<>();
        for (int i = 0; i < liste.getCount(); i++)
            textes.add(((TextView) liste.getAdapter().getView(i, null, liste).findViewById(R.id.feed_live_text)).getText().toString());
        return textes;
    }

    @Test
    public void live() {
        assertNotNull(ApiStandIn.connecter());
        GlobalClubDrawer ecran = rubrique("clubdocti://live");
        View vue = ecran.findViewById(R.id.contenu);
        ListView moi = onglet(vue, R.id.live_pager, 0).findViewById(R.id.live_listview);
        ListView amis = onglet(vue, R.id.live_pager, 1).findViewById(R.id.live_listview);
        // Both tabs load in parallel, so the test waits for both counts together: 5 items on the
        // first, 2 on the second.
        assertTrue(ApiStandIn.attendreQue(() -> moi.getCount() == 5 && amis.getCount() == 2));
        assertEquals(Arrays.asList("Chloé a commenté", "Nouvel ami : Bruno Lévy", "Bruno Lévy a commenté", "Alice a publié une photo",
                "Alice a publié un article"), textes(moi));
        // le commentaire d'un ami sur la photo d'une autre n'est pas montré
        assertEquals(Arrays.asList("Bruno Lévy a publié une photo", "Bruno Lévy a publié un article"), textes(amis));

        // Row 1 of the friends tab is the article; the loader shows while the article is fetched,
        // before the next activity starts.
        amis.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, vue.findViewById(R.id.loaderLive).getVisibility());
        Intent article = demarree(ecran);
        assertEquals(ActivityArticleDetail.class.getName(), article.getComponent().getClassName());
        assertEquals("Tour du lac", ((BlogItem) article.getSerializableExtra("article")).getTitre());
        assertEquals("bruno-levy", article.getStringExtra("pseudo"));

        // Row 0 is the photo; the gallery gets an album whose first photo has id "3".
        amis.performItemClick(null, 0, 0);
        Intent galerie = demarree(ecran);
        assertEquals(ActivityGalleryPhotos.class.getName(), galerie.getComponent().getClassName());
        assertEquals("3", ((AlbumPhoto) galerie.getSerializableExtra("album")).getListePhotos().get(0).getId());

        // la photo 99 n'existe plus ; un nouvel ami n'a rien à ouvrir : erreur, et le fil revient
        for (int ligne = 0; ligne < 2; ligne++) {
            // Reset so the latest toast can only come from this click.
            ShadowToast.reset();
            moi.performItemClick(null, ligne, ligne);
            assertTrue(ApiStandIn.attendreQue(() -> "Une erreur est survenue.".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.VISIBLE, vue.findViewById(R.id.live_pager).getVisibility());
        }
    }
}
