package com.ldf.clubandroid.master;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ldf.clubandroid.dialog.DialogVotingApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetourArrierePlanTest {

    public static class Ecran extends MasterApplicationActivity {
    }

    @After
    public void finProxy() {
        // Later tests connect directly again; ApiStandIn.demarrer sets its own values again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void versionEtVoteAuRetour() throws Exception {
        // Le serveur des versions : un port local fermé, la vérification échoue et passe au vote
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + socket.getLocalPort());
        // The free port is closed once known, so every connection through the proxy is refused.
        socket.close();
        CustomApp.setAdsManagerEnable(true);
        ActivityController<Ecran> controller = Robolectric.buildActivity(Ecran.class).setup();
        Ecran ecran = controller.get();
        SharedPreferences version = ecran.getSharedPreferences("version", 0);
        // Nine sessions so far; going to the background must make it ten.
        version.edit().putLong("time", 3600000).putInt("nombre", 9).putString("date", "01/01/2020").commit();

        // Un arrêt désactivé, ou sous un interstitiel affiché, n'est pas un passage en arrière-plan
        CustomApp.disableNextPause(true);
        controller.pause().stop();
        // The disabled pause is used only once: that stop also clears the flag.
        assertFalse(CustomApp.isInBackground() || CustomApp.isNextPauseDisabled());
        controller.restart().start().resume();
        CustomApp.setInterstitialShown(true);
        controller.pause().stop();
        assertFalse(CustomApp.isInBackground());
        controller.restart().start().resume();
        CustomApp.setInterstitialShown(false);

        // L'arrière-plan compte une session ; au retour, l'interstitiel est demandé puis échoue
        controller.pause().stop();
        assertTrue(CustomApp.isInBackground());
        assertEquals(10, version.getInt("nombre", 0));
        controller.restart().start().resume();
        assertFalse(CustomApp.isInBackground());
        assertTrue(CustomApp.isInterstitialLaunched());
        AlertDialog vote = attendDialogue(null);
        assertFalse(CustomApp.isInterstitialLaunched());

        // "Plus tard" remet les compteurs à zéro : le retour suivant ne propose plus le vote
        vote.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(version.getBoolean("enable", false));
        // With -1 as defaults, a missing key makes the sum fail.
        assertEquals(0, version.getLong("time", -1) + version.getInt("nombre", -1));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), version.getString("date", ""));
        controller.pause().stop();
        controller.restart().start().resume();
        // attendDialogue returns the old dialog after 2 s when nothing new was shown.
        assertSame(vote, attendDialogue(vote));

        // "Noter" ouvre le store et coupe le vote ; "Jamais" le coupe sans rien ouvrir
        DialogVotingApplication.newInstance().show(ecran.getSupportFragmentManager(), "vote");
        clique(AlertDialog.BUTTON_POSITIVE);
        assertFalse(version.getBoolean("enable", true));
        assertEquals(Intent.ACTION_VIEW, shadowOf(ecran).getNextStartedActivity().getAction());
        version.edit().putBoolean("enable", true).commit();
        DialogVotingApplication.newInstance().show(ecran.getSupportFragmentManager(), "vote");
        clique(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(version.getBoolean("enable", true));
        assertNull(shadowOf(ecran).getNextStartedActivity());

        // Sans la configuration des pubs, le retour ne laisse aucun interstitiel demandé
        CustomApp.setAdsManagerEnable(false);
        controller.pause().stop();
        controller.restart().start().resume();
        assertFalse(CustomApp.isInterstitialLaunched());
    }

    private static void clique(int bouton) {
        // Lets the show transaction commit before the button is looked up.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(bouton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // Attend un dialogue autre que "ancien" (2 s au plus), puis rend le dernier affiché
    private static AlertDialog attendDialogue(Dialog ancien) throws InterruptedException {
        // 100 tries of 20 ms, about 2 s in all.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == ancien; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
