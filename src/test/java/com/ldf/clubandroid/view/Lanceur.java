/*
 * Starts GlobalClubDrawer under Robolectric with native graphics at a fixed phone size. It prints
 * the action bar title, the menu titles and every visible text, and writes PNG screenshots of the
 * home screen and of the opened drawer under target/. If a dialog is showing at launch, its texts
 * are printed and it is drawn over the screen in the first screenshot, then dismissed so the
 * drawer screenshot shows the screen alone. It asserts nothing, and its output is meant to be
 * read.
 */
package com.ldf.clubandroid.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ldf.clubandroid.dao.HideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ouvre l'app sous Robolectric (commande ./lancer, hors des tests : son nom n'est pas un motif
 * de surefire) ; écrit ce que montre l'écran d'accueil et ses captures dans target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Lanceur {

    @Test
    public void lancer() throws Exception {
        GlobalClubDrawer ecran = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
        // Idling lets the dialogs and views posted during setup appear before anything is read.
        shadowOf(getMainLooper()).idle();
        View decor = ecran.getWindow().getDecorView();
        Dialog dialogue = ShadowDialog.getLatestDialog();
        System.out.println("Barre d'action : " + ecran.getSupportActionBar().getTitle());
        ListView menu = ecran.findViewById(R.id.menu_liste);
        for (int i = 0; i < menu.getCount(); i++)
            System.out.println("Menu : " + ((HideMenuItem) menu.getItemAtPosition(i)).getTitle());
        System.out.println("Textes affichés :");
        textes(decor);
        if (dialogue != null && dialogue.isShowing()) {
            System.out.println("Dialogue :");
            textes(dialogue.getWindow().getDecorView());
            capture(decor, dialogue.getWindow().getDecorView(), "target/lanceur.png");
            dialogue.dismiss();
        } else {
            capture(decor, null, "target/lanceur.png");
        }
        ((DrawerLayout) ecran.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
        capture(decor, null, "target/lanceur-menu.png");
    }

    private static void textes(View v) {
        // A view that is not visible is skipped together with its whole subtree. Otherwise only
        // non-empty TextViews are printed, depth first in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textes(((ViewGroup) v).getChildAt(i));
    }

    // L'écran, et par-dessus, au centre et sur un voile, le dialogue affiché
    private static void capture(View decor, View dialogue, String fichier) throws Exception {
        // The bitmap takes the decor's laid-out size, which setup and the idle above have already
        // produced.
        Bitmap image = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        decor.draw(canvas);
        if (dialogue != null) {
            // An alpha of 0x99 black dims the screen first. The dialog's decor is then translated
            // to the centre, and dividing by 2f keeps half pixels when the size difference is odd.
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((decor.getWidth() - dialogue.getWidth()) / 2f, (decor.getHeight() - dialogue.getHeight()) / 2f);
            dialogue.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(fichier)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Capture : " + new File(fichier).getAbsolutePath());
    }
}
