/*
 * Robolectric tests for the GlobalClubDrawer activity. They cover the drawer menu built at launch,
 * how the back key closes the drawer before the activity, the intents getPushIntent builds from
 * link strings, and the update dialog that shows once the activity returns to the foreground. Each
 * test builds its own activity through Robolectric.buildActivity. The first test erases
 * MenuManager beforehand, and the third starts ApiStandIn first so the version check gets an
 * answer. The main looper is idled by hand after clicks and key presses so that posted work runs
 * before the asserts read the result.
 */
package com.ldf.clubandroid.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.clubandroid.master.CustomApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalClubDrawerTest {

    @Test
    public void lanceurMontreLeMenu() {
        // MenuManager.erase runs before the activity is built so the menu comes from a fresh
        // MenuManager state rather than one left by an earlier test.
        MenuManager.erase();
        GlobalClubDrawer ecran = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
        assertTrue(ecran.getApplication() instanceof CustomApp);
        assertEquals("Club", ecran.getSupportActionBar().getTitle());
        ListView menu = ecran.findViewById(R.id.menu_liste);
        List<String> titres = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            // getView with a null convertView inflates a new row for each position, so every row
            // can be inspected whether or not the ListView has laid it out.
            View ligne = menu.getAdapter().getView(i, null, menu);
            titres.add(((TextView) ligne.findViewById(R.id.menu_titre)).getText().toString());
            assertEquals(View.VISIBLE, ligne.findViewById(R.id.menu_icone).getVisibility());
        }
        // Four entries, in adapter order, and the loop above has checked that each one shows its
        // icon.
        assertEquals(Arrays.asList("Mon compte", "Mes amis", "Mes drapeaux", "Live"), titres);

        // retour, menu ouvert : le menu se ferme ; retour encore : l'app se ferme
        DrawerLayout tiroir = ecran.findViewById(R.id.drawer_layout);
        // animate=false opens the drawer at once, so the first back press finds it fully open.
        tiroir.openDrawer(GravityCompat.START, false);
        retour(ecran);
        assertFalse(tiroir.isDrawerOpen(GravityCompat.START));
        // The first back press is consumed by the drawer, and only the second reaches the activity
        // and finishes it.
        assertFalse(ecran.isFinishing());
        retour(ecran);
        assertTrue(ecran.isFinishing());
    }

    /**
     * Sends one full back press, key down then key up, then lets the drawer settle. Idling one
     * second runs the close animation's posted frames, computeScroll applies the last scroller
     * step, and the final idle runs whatever that step posted.
     */
    private static void retour(GlobalClubDrawer ecran) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            ecran.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ecran.findViewById(R.id.drawer_layout).computeScroll(); // une image dessinée : le menu a fini de glisser
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void liens() {
        // The two-argument getPushIntent, used for notification links, sets
        // FLAG_ACTIVITY_NEW_TASK, while the three-argument form called with false leaves that flag
        // clear.
        Context context = RuntimeEnvironment.getApplication();
        // Lien webapp venu d'une notification : la page web, dans une nouvelle tâche
        Intent web = GlobalClubDrawer.getPushIntent("clubdocti://webapp/https://club.example/a.html", context);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://club.example/a.html", web.getDataString());
        // The flag is tested by masking because other flags may be set on the same intent.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Lien web ouvert dans l'app
        Intent http = GlobalClubDrawer.getPushIntent("http://club.example/b", context, false);
        assertEquals("http://club.example/b", http.getDataString());
        assertEquals(0, http.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Ce que l'app ne sait pas ouvrir
        assertNull(GlobalClubDrawer.getPushIntent("clubdocti://forums", context));
        assertNull(GlobalClubDrawer.getPushIntent(null, context, false));
    }

    @Test
    public void versionPlusRecenteAuRetour() {
        // ApiStandIn must be started before setup so the version check launched by the activity
        // gets an answer.
        ApiStandIn.demarrer();
        ActivityController<GlobalClubDrawer> controller = Robolectric.buildActivity(GlobalClubDrawer.class).setup();
        GlobalClubDrawer ecran = controller.get();
        // Pausing, stopping and then restarting takes the activity through onRestart and onResume,
        // and the dialog is looked for after this return to the foreground.
        controller.pause().stop();
        controller.restart().start().resume();
        // configuration des pubs pas chargée : aucun interstitiel ne reste demandé
        assertFalse(CustomApp.isInterstitialLaunched());

        // Le remplaçant annonce la version 2 (installée : 1)
        FragmentManager fm = ecran.getSupportFragmentManager();
        // The dialog fragment is added asynchronously, so attendreQue polls until a fragment with
        // that tag exists, and the assert fails if it never does.
        assertTrue(ApiStandIn.attendreQue(() -> fm.findFragmentByTag("DialogVersionApplication") != null));
        AlertDialog dialogue = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("DialogVersionApplication")).getDialog();
        assertEquals("Nouvelle version", shadowOf(dialogue).getTitle());
        assertEquals("La version 2 du Club est disponible.", shadowOf(dialogue).getMessage());

        // OK ouvre la fiche du store
        dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity returns the intent started by the positive button, here a market
        // details link.
        Intent store = shadowOf(ecran).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ldf.clubdocti.view", store.getDataString());

        // Sans app pour ouvrir le store, OK ferme le dialogue
        controller.pause().stop();
        controller.restart().start().resume();
        assertTrue(ApiStandIn.attendreQue(() -> fm.findFragmentByTag("DialogVersionApplication") != null));
        AlertDialog sansStore = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("DialogVersionApplication")).getDialog();
        // checkActivities(true) makes startActivity throw when no activity matches the intent, and
        // the button must then simply dismiss the dialog.
        shadowOf(ecran.getApplication()).checkActivities(true);
        sansStore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(sansStore.isShowing());
    }
}
