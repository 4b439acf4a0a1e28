/*
 * Drives DidomiManager through a first consent notice, then its preferences screen, both shown as
 * AlertDialogs. Each answer must set Batch's opt-out and CustomApp's AT Internet and ads flags
 * together. The steps depend on order: the refusal must mark the first call as done before the
 * second showNotice, which must then show nothing new.
 */
package com.ldf.clubandroid.manager;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.batch.android.Batch;
import com.ldf.clubandroid.master.CustomApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentementTest {

    @Test
    public void chaqueServiceSuitLaReponse() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] pret = {false};
        // pret is checked right after initDidomi, so the test needs onInit to be called before
        // initDidomi returns.
        DidomiManager.getInstance().initDidomi(activity, new DidomiManager.InitDidomiListener() {
            public void onInit() { pret[0] = true; }
            public void onError() { }
        });
        assertTrue(pret[0]);
        assertFalse(DidomiManager.getInstance().isFirstCallDone(activity));

        // Rien n'est encore répondu : la notice s'affiche ; refuser coupe chaque service
        DidomiManager.getInstance().showNotice(activity);
        AlertDialog notice = repond(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(DidomiManager.getInstance().isFirstCallDone(activity));
        assertServices(activity, false);

        // Une fois répondu, plus de notice ; les préférences la rouvrent, accepter ouvre tout
        DidomiManager.getInstance().showNotice(activity);
        // The latest dialog still being the answered notice proves showNotice opened nothing once
        // a choice was made.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
        DidomiManager.getInstance().showPreferences(activity);
        // A different dialog means showPreferences opens its own dialog even after an answer.
        assertNotSame(notice, repond(AlertDialog.BUTTON_POSITIVE));
        assertServices(activity, true);
    }

    private static AlertDialog repond(int bouton) {
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.getButton(bouton).performClick();
        // Idling runs any work the click posted to the main looper before the dialog is checked as
        // closed.
        shadowOf(getMainLooper()).idle();
        assertFalse(notice.isShowing());
        return notice;
    }

    private static void assertServices(Context context, boolean actif) {
        // Batch's opt-out is the inverse of the two CustomApp flags: refusing opts out and
        // disables both.
        assertEquals(!actif, Batch.isOptedOut(context));
        assertEquals(actif, CustomApp.getAtInternetManagerEnable());
        assertEquals(actif, CustomApp.getAdsManagerEnable());
    }
}
