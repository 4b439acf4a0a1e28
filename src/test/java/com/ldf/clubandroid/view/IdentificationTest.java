/*
 * Robolectric tests for the sign-in screen, the account-creation screen and the identification
 * fragment shown inside GlobalClubDrawer. ApiStandIn is started before each test, and the
 * ConnexionManager session, reached through static calls, is signed out afterwards so it does not
 * carry over to the next test. The saisir helper fills the fields, clicks a button and waits for
 * either a toast or the screen finishing, so each assert reads as "which message did this input
 * produce". The drawer tests open GlobalClubDrawer on a custom-scheme link built by getPushIntent
 * and then inspect the fragment held in R.id.contenu.
 */
package com.ldf.clubandroid.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ldf.ApiStandIn;
import com.ldf.forummodule.manager.ConnexionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {
    /**
     * The field order matches the values passed to saisir: pseudo, email, password, then
     * confirmation.
     */
    private static final int[] CHAMPS_COMPTE = {R.id.pseudoView, R.id.emailView, R.id.passView, R.id.confirmPassView};
    private Context context;

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void deconnecter() {
        // The sign-out runs only when a session exists, so a test that never signed in leaves
        // nothing to undo.
        if (ConnexionManager.isConnected())
            ConnexionManager.getInstance(context).signOut();
    }

    /** Tape les valeurs dans les champs, clique, attend un toast ou la fermeture ; le texte du toast, ou null */
    private static String saisir(Activity ecran, int bouton, int[] champs, String... valeurs) {
        // Values pair with champs by index, so there must be at least as many values as fields.
        for (int i = 0; i < champs.length; i++)
            ((EditText) ecran.findViewById(champs[i])).setText(valeurs[i]);
        // The toast count is taken before the click so that only a toast raised by this click
        // counts, since ShadowToast keeps the toasts from earlier calls.
        int toasts = ShadowToast.shownToastCount();
        ecran.findViewById(bouton).performClick();
        // The wait's result is not checked: if neither event happens the method returns null, the
        // same as on success, and the caller's isFinishing asserts tell the two apart.
        ApiStandIn.attendreQue(() -> ShadowToast.shownToastCount() > toasts || ecran.isFinishing());
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void connexion() {
        ActivityConnexion ecran = Robolectric.buildActivity(ActivityConnexion.class).setup().get();
        int[] champs = {R.id.connexion_login_text, R.id.connexion_password_text};
        // A wrong password leaves the form visible and the loader hidden, so the screen is ready
        // for another try.
        assertEquals(ecran.getString(R.string.connectionError), saisir(ecran, R.id.connexion_valider_button, champs, ApiStandIn.PSEUDO, "mauvais"));
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, ecran.findViewById(R.id.loader).getVisibility());
        assertFalse(ConnexionManager.isConnected());

        // A null result means no toast was shown, and the asserts below confirm the screen
        // finished after a successful sign-in.
        assertNull(saisir(ecran, R.id.connexion_valider_button, champs, ApiStandIn.PSEUDO, ApiStandIn.MOT_DE_PASSE));
        assertTrue(ecran.isFinishing());
        assertTrue(ConnexionManager.isConnected());
        assertEquals("Alice", ConnexionManager.getUser().getPseudoDisplay());
    }

    @Test
    public void creationDeCompte() throws Exception {
        ActivityCreateAccount ecran = Robolectric.buildActivity(ActivityCreateAccount.class).setup().get();
        int b = R.id.create_valider_button;
        // Règles dans l'ordre où l'écran les vérifie
        assertEquals(ecran.getString(R.string.registerErrorPassDiffer), saisir(ecran, b, CHAMPS_COMPTE, "Zoé", "", "abc", "abd"));
        assertEquals(ecran.getString(R.string.registerErrorEmptyField), saisir(ecran, b, CHAMPS_COMPTE, "Zoé", "", "abc", "abc"));
        assertEquals(ecran.getString(R.string.registerErrorEmailWrong), saisir(ecran, b, CHAMPS_COMPTE, "Zoé", "zoe@", "abc", "abc"));
        assertEquals(ecran.getString(R.string.registerErrorPassWrong), saisir(ecran, b, CHAMPS_COMPTE, "Zoé", "zoe@club.example", "abcdefgh", "abcdefgh"));
        assertEquals(ecran.getString(R.string.registerErrorPassWrong), saisir(ecran, b, CHAMPS_COMPTE, "Zoé", "zoe@club.example", "ab!", "ab!"));

        // Refus du serveur : le toast, puis le formulaire revient
        assertEquals(ecran.getString(R.string.registerErrorDuplicate), saisir(ecran, b, CHAMPS_COMPTE, "alice", "autre@club.example", "mdp!2024", "mdp!2024"));
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.layoutCreate).getVisibility());
        assertEquals(View.GONE, ecran.findViewById(R.id.loader).getVisibility());
        assertEquals(ecran.getString(R.string.registerErrorEmailInvalid), saisir(ecran, b, CHAMPS_COMPTE, "Jetable", "j@yopmail.com", "mdp!2024", "mdp!2024"));
        // sansServeur runs the block with nothing answering, which produces the generic
        // registerError.
        assertEquals(ecran.getString(R.string.registerError),
                ApiStandIn.sansServeur(() -> saisir(ecran, b, CHAMPS_COMPTE, "Hors", "hors@club.example", "mdp!2024", "mdp!2024")));
        assertFalse(ConnexionManager.isConnected());

        // System.nanoTime makes the pseudo unique on each run, so the creation does not trip the
        // duplicate rule.
        String pseudo = "Zoe" + System.nanoTime();
        assertNull(saisir(ecran, b, CHAMPS_COMPTE, pseudo, pseudo + "@club.example", "mdp!2024", "mdp!2024"));
        assertTrue(ecran.isFinishing());
        assertTrue(ConnexionManager.isConnected());
        assertEquals(pseudo, ConnexionManager.getUser().getPseudoDisplay());
    }

    /**
     * Builds and sets up GlobalClubDrawer from the intent getPushIntent gives for url. Passing
     * false leaves out FLAG_ACTIVITY_NEW_TASK.
     */
    private static ActivityController<GlobalClubDrawer> tiroir(String url) {
        Intent intent = GlobalClubDrawer.getPushIntent(url, RuntimeEnvironment.getApplication(), false);
        return Robolectric.buildActivity(GlobalClubDrawer.class, intent).setup();
    }

    private static Fragment contenu(GlobalClubDrawer ecran) {
        // Returns the fragment currently in the R.id.contenu container, or null if there is none.
        return ecran.getSupportFragmentManager().findFragmentById(R.id.contenu);
    }

    @Test
    public void boutonsDeLIdentification() {
        // Opening the friends section while signed out shows the identification fragment, with one
        // of its sign-in buttons gone.
        GlobalClubDrawer ecran = tiroir("clubdocti://amis").get();
        View vue = contenu(ecran).getView();
        assertEquals(View.GONE, vue.findViewById(R.id.facebook_sign_in_button).getVisibility());

        vue.findViewById(R.id.sid_connect_button).performClick();
        // The connect button starts ActivityConnexion, but the create-account button opens a web
        // page rather than ActivityCreateAccount.
        assertEquals(ActivityConnexion.class.getName(), shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
        vue.findViewById(R.id.sid_createaccount_button).performClick();
        Intent page = shadowOf(ecran).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://moncompte.example/inscription.html", page.getDataString());
    }

    @Test
    public void rubriqueDeMembreSuitLaConnexion() {
        ActivityController<GlobalClubDrawer> controller = tiroir("clubdocti://compte");
        GlobalClubDrawer ecran = controller.get();
        Fragment identification = contenu(ecran);
        assertTrue(identification instanceof FragmentIdentifier);
        assertEquals("Mon compte", ecran.getSupportActionBar().getTitle());
        // R.id.accueil is hidden while a section fragment fills the content area.
        assertEquals(View.GONE, ecran.findViewById(R.id.accueil).getVisibility());

        // Connexion puis déconnexion pendant que l'écran de connexion le couvre
        controller.pause().stop();
        assertNotNull(ApiStandIn.connecter());
        ApiStandIn.attendre(ConnexionManager.getInstance(context)::signOut, ConnexionManager.NOTIF_DECONNEXION);
        shadowOf(getMainLooper()).idle();
        controller.restart().start().resume();
        assertTrue(contenu(ecran) instanceof FragmentIdentifier);
        // On resume the content holds a new FragmentIdentifier instance rather than the one shown
        // before, which shows the screen reacted to the session changes made while it was stopped.
        assertNotSame(identification, contenu(ecran));
    }
}
