/*
 * Checks MenuManager's choice among the bundled menu, a newer JSON menu and the cached one, and
 * which items a menu hides. overrideExecutor(Runnable::run) runs AsyncTask work directly on the
 * test thread, so initMenu's effects are mostly visible without waiting. Each step relies on the
 * cache left by the step before.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.dao.HideMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {

    @Test
    public void menuFourniEnCacheEtPlusRecent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MenuManager.erase();
        MenuManager menu = MenuManager.getInstance(app);
        // Sans cache : le menu fourni avec l'app
        menu.initMenu();
        assertEquals(Arrays.asList("clubdocti://compte", "clubdocti://amis", "clubdocti://drapeaux", "clubdocti://live"), urls());

        // Un menu plus récent le remplace ; cachées : pas commencée, finie, pour une version à venir
        long t = System.currentTimeMillis() / 1000;
        // Five cases: a has no dates and is shown; b starts an hour ahead; c ended an hour ago; d
        // is inside its window with version 1 and is shown; e has version 2 and is hidden. A zero
        // date means no bound.
        String recent = menu(2, item("a", 0, 0, 0), item("b", t + 3600, 0, 0), item("c", 0, t - 3600, 0),
                item("d", t - 3600, t + 3600, 1), item("e", 0, 0, 2));
        // attendre returns null if NOTIF_MENU_INIT is not broadcast within 10 s.
        assertNotNull(ApiStandIn.attendre(() -> menu.initMenu(recent), MenuManager.NOTIF_MENU_INIT));
        assertEquals(Arrays.asList("a", "d"), urls());

        // Au lancement suivant : le menu en cache ; un menu plus ancien n'y change rien
        MenuManager.erase();
        // This menu's version 1 is below the cached 2, so the cached a and d must remain.
        MenuManager.getInstance(app).initMenu(menu(1, item("f", 0, 0, 0)));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "d"), urls());
    }

    private static List<String> urls() {
        List<String> l = new ArrayList<>();
        // Passes a null context; this helper is only called after getInstance(app) has run.
        for (HideMenuItem item : MenuManager.getInstance(null).getItemsMenu()) l.add(item.getUrl());
        return l;
    }

    private static JSONObject item(String url, long debut, long fin, int version) throws Exception {
        return new JSONObject().put("url", url).put("title", url).put("date_debut", debut).put("date_fin", fin).put("version", version);
    }

    private static String menu(int version, JSONObject... items) throws Exception {
        // Wraps the items under MENU with their MENU_VERSION, the shape initMenu(String) is given.
        return new JSONObject().put("MENU_VERSION", version).put("MENU", new JSONArray(Arrays.asList(items))).toString();
    }
}
