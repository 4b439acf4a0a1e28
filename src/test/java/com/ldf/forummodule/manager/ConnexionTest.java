/*
 * Robolectric tests for ConnexionManager's session. They cover a failed and a successful sign-in,
 * reconnecting from the cached user after the singleton is erased, repeated connect calls while a
 * verification is still running, sign-out clearing the cache, and account creation along with the
 * extras its error broadcast carries. ApiStandIn is started before each test, and each test ends
 * signed out.
 */
package com.ldf.forummodule.manager;

import static com.ldf.forummodule.manager.ConnexionManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ldf.ApiStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ConnexionTest {
    private Context context;

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void connexionReconnexionDeconnexion() {
        // A wrong password yields null and leaves no session.
        assertNull(ApiStandIn.connecter(ApiStandIn.PSEUDO, "mauvais"));
        assertFalse(ConnexionManager.isConnected());

        assertEquals("alice", ApiStandIn.connecter().getPseudoToUse());
        assertTrue(ConnexionManager.isConnected());

        // relance de l'appli : l'utilisateur en cache est reconnecté puis vérifié
        ConnexionManager.erase();
        ConnexionManager manager = ConnexionManager.getInstance(context);
        Intent verif = ApiStandIn.attendre(() -> assertTrue(manager.connect()), NOTIF_VERIF_OK);
        assertEquals(NOTIF_VERIF_OK, verif.getAction());
        assertEquals("Alice", ConnexionManager.getUser().getPseudoDisplay());

        // retour d'arrière-plan : chaque connect() lit le membre en cache pendant que la vérification d'avant le réécrit
        ShadowApplication app = shadowOf((Application) context);
        // Earlier broadcasts are cleared so that only the 200 verifications started by the loop
        // are counted.
        app.clearBroadcastIntents();
        for (int i = 0; i < 200; i++) {
            manager.connect();
            // getUser must stay non-null after every call, even while an earlier check is
            // rewriting the cached member.
            assertNotNull(ConnexionManager.getUser());
        }
        // Each of the 200 checks must broadcast NOTIF_VERIF_OK, and attendreQue polls until the
        // count reaches 200.
        assertTrue(ApiStandIn.attendreQue(() -> app.getBroadcastIntents().stream().filter(v -> NOTIF_VERIF_OK.equals(v.getAction())).count() == 200));

        ApiStandIn.attendre(manager::signOut, NOTIF_DECONNEXION);
        assertFalse(ConnexionManager.isConnected());
        // signOut also clears the cached user, so a later connect has nothing to restore.
        assertNull(manager.getUserCache());
    }

    @Test
    public void creationDeCompte() throws Exception {
        ConnexionManager manager = ConnexionManager.getInstance(context);
        // System.nanoTime keeps the pseudo unique on each run, so the first creation is not
        // refused as a duplicate.
        String pseudo = "Nouveau" + System.nanoTime();
        Intent ok = ApiStandIn.attendre(() -> manager.createUser(pseudo, pseudo + "@club.example", "mdp!2024"),
                NOTIF_ACCOUNT_CREATED, NOTIF_ACCOUNT_CREATE_ERR);
        assertEquals(NOTIF_ACCOUNT_CREATED, ok.getAction());
        // The new account is signed in at once, and its pseudoToUse is the lower-cased pseudo.
        assertEquals(pseudo.toLowerCase(), ConnexionManager.getUser().getPseudoToUse());
        // le compte créé se connecte avec son mot de passe
        assertEquals(pseudo, ApiStandIn.connecter(pseudo, "mdp!2024").getPseudoDisplay());

        // pseudo pris, adresse jetable, pas de réponse : les extras que lit l'écran
        Intent pris = ApiStandIn.attendre(() -> manager.createUser("alice", "autre@club.example", "x"), NOTIF_ACCOUNT_CREATE_ERR);
        // The "reseau" extra is false for refusals that come from the server and true when no
        // server answers. The "yopmail" extra is true only for the disposable address.
        assertFalse(pris.getBooleanExtra("reseau", true));
        assertFalse(pris.getBooleanExtra("yopmail", false));
        Intent jetable = ApiStandIn.attendre(() -> manager.createUser("Jetable", "j@yopmail.com", "x"), NOTIF_ACCOUNT_CREATE_ERR);
        assertFalse(jetable.getBooleanExtra("reseau", true));
        assertTrue(jetable.getBooleanExtra("yopmail", false));
        Intent reseau = ApiStandIn.sansServeur(() -> ApiStandIn.attendre(() -> manager.createUser("Hors", "hors@club.example", "x"),
                NOTIF_ACCOUNT_CREATE_ERR));
        assertTrue(reseau.getBooleanExtra("reseau", false));
        manager.signOut();
    }
}
