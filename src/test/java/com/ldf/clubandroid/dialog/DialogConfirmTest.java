/*
 * Shows DialogConfirmDownloadFragment twice in a bare FragmentActivity and clicks one button each
 * time. The test checks that each button closes the dialog and removes the fragment, and that only
 * the positive one broadcasts NOTIF_DOWNLOAD_START. repond counts every such broadcast since the
 * test began, so the counts accumulate: 0 then 1 means "Non" sent none and "Oui" exactly one.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogConfirmTest {

    @Test
    public void laReponseArriveAuListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // "Non" ferme sans rien lancer, "Oui" lance le téléchargement
        assertEquals(0, repond(activity, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, repond(activity, AlertDialog.BUTTON_POSITIVE));
    }

    private static long repond(FragmentActivity activity, int bouton) {
        DialogConfirmDownloadFragment.newInstance().show(activity.getSupportFragmentManager(), "confirm");
        // Idling the main looper lets show's fragment transaction run so the dialog exists.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(bouton).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The tag being gone means dismissing also removed the fragment, so the second show under
        // the same tag starts fresh.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirm"));
        // getBroadcastIntents is not cleared between the two calls, hence the cumulative count.
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> DialogConfirmDownloadFragment.NOTIF_DOWNLOAD_START.equals(i.getAction())).count();
    }
}
