/*
 * Robolectric tests for a member's account screen: its four tabs (profile, posts, photos, blog)
 * for the signed-in user and for other members, and the gallery and article screens opened from
 * it. Helpers find the FragmentCompte inside an activity, wait until its four child tab fragments
 * exist, and pick one by class. List helpers read only laid-out rows or render rows through the
 * adapter. The ApiStandIn server starts before each test, and tests that sign in sign out
 * themselves at the end, since this class has no @After.
 */
package com.ldf.clubandroid.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompteEcranTest {

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        UserManager.erase();
    }

    private static ActivityCompte compte(String pseudo) {
        return Robolectric.buildActivity(ActivityCompte.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCompte.class).putExtra("pseudo", pseudo)).setup().get();
    }

    /**
     * Waits until the activity has fragments, then returns the first FragmentCompte among them, or
     * null if there is none.
     */
    private static FragmentCompte fragmentCompte(FragmentActivity ecran) {
        // Same as !isEmpty(); the wait's result is not checked.
        ApiStandIn.attendreQue(() -> false == ecran.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment f : ecran.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentCompte) return (FragmentCompte) f;
        return null;
    }

    /** La vue de l'onglet de ce type, une fois chargé */
    private static View onglet(FragmentActivity ecran, Class<?> type) {
        FragmentCompte compte = fragmentCompte(ecran);
        ApiStandIn.attendreQue(() -> compte.getChildFragmentManager().getFragments().size() == 4);
        for (Fragment f : compte.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        return null;
    }

    private static List<String> titres(FragmentActivity ecran) {
        // The indicator's first child holds one TextView per tab, so titles come back in tab
        // order.
        ViewGroup onglets = (ViewGroup) ((ViewGroup) fragmentCompte(ecran).getView().findViewById(R.id.compte_indicator)).getChildAt(0);
        List<String> titres = new ArrayList<>();
        for (int i = 0; i < onglets.getChildCount(); i++) titres.add(((TextView) onglets.getChildAt(i)).getText().toString());
        return titres;
    }

    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    /** Le message de la liste d'un onglet, une fois le chargement fini */
    private static String message(View vue) {
        ApiStandIn.attendreQue(() -> vue.findViewById(R.id.loader).getVisibility() == View.GONE);
        // Null means the list loaded with the error view hidden; postsPageSuivanteVideEtErreur
        // relies on that for a normal load.
        return vue.findViewById(R.id.textErreur).getVisibility() == View.VISIBLE ? texte(vue, R.id.textErreur) : null;
    }

    /** La ligne de l'album de ce titre (liste des photos) */
    private static View album(View photos, String titre) {
        // Only laid-out rows are searched (getChildCount), so an album off screen is not found and
        // the result is null.
        ListView liste = photos.findViewById(R.id.compte_liste);
        ApiStandIn.attendreQue(() -> liste.getChildCount() > 0);
        for (int i = 0; i < liste.getChildCount(); i++)
            if (titre.equals(texte(liste.getChildAt(i), R.id.titleViewAlbum))) return liste.getChildAt(i);
        return null;
    }

    private static ViewGroup vignettes(View album) {
        // The first child of listViewAlbum holds the thumbnails, one child each.
        return (ViewGroup) ((ViewGroup) album.findViewById(R.id.listViewAlbum)).getChildAt(0);
    }

    /**
     * Opens the signed-in user's own account from the first drawer menu entry, checks the profile,
     * deletes a photo after a refused and then an accepted confirmation, and signs out from the
     * profile button.
     */
    @Test
    public void monCompteDepuisLeMenuPhotoSupprimeeEtDeconnexion() {
        assertNotNull(ApiStandIn.connecter("Emma", "emma-secret"));
        MenuManager.erase();
        // The controller is kept so that the intent started by the menu click can be delivered
        // back to this same activity.
        ActivityController<GlobalClubDrawer> controller = Robolectric.buildActivity(GlobalClubDrawer.class).setup();
        GlobalClubDrawer ecran = controller.get();
        ((ListView) ecran.findViewById(R.id.menu_liste)).performItemClick(null, 0, 0);
        // newIntent hands the started intent back to the drawer, which then shows the account
        // inside it instead of in a new activity.
        controller.newIntent(shadowOf(ecran).getNextStartedActivity());

        // Own-account titles use "Mon/Mes"; another member's account shows plain titles, as in the
        // next test.
        assertEquals(Arrays.asList("Mon profil", "Mes posts", "Mes photos", "Mon blog"), titres(ecran));
        View profil = onglet(ecran, FragmentCompteProfil.class);
        assertTrue(ApiStandIn.attendreQue(() -> "Emma".equals(texte(profil, R.id.profil_pseudo))));
        assertEquals("0 message(s) dans les forums", texte(profil, R.id.profil_posts));

        // Albums : "Chats" et sa photo, "Vide" sans photo
        View photos = onglet(ecran, FragmentComptePhotos.class);
        assertTrue(ApiStandIn.attendreQue(() -> vignettes(album(photos, "Chats")).getChildCount() == 1));
        assertTrue(ApiStandIn.attendreQue(() -> album(photos, "Vide").findViewById(R.id.rienView).getVisibility() == View.VISIBLE));

        // Supprimer : non garde la photo, oui la retire
        vignettes(album(photos, "Chats")).getChildAt(0).performLongClick();
        shadowOf(ecran.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(ecran.getMainLooper()).idle();
        // After "no" the album still has its 1 photo.
        assertEquals(1, vignettes(album(photos, "Chats")).getChildCount());
        vignettes(album(photos, "Chats")).getChildAt(0).performLongClick();
        shadowOf(ecran.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After "yes" the photo is gone and the album shows its empty view.
        assertTrue(ApiStandIn.attendreQue(() -> album(photos, "Chats").findViewById(R.id.rienView).getVisibility() == View.VISIBLE));

        // se déconnecter ramène la rubrique à l'identification
        profil.findViewById(R.id.profil_bouton).performClick();
        assertFalse(ConnexionManager.isConnected());
        // The drawer's content area switches to FragmentIdentifier, the sign-in screen.
        assertTrue(ApiStandIn.attendreQue(() -> ecran.getSupportFragmentManager().findFragmentById(R.id.contenu) instanceof FragmentIdentifier));
    }

    /**
     * Signed in as David on Chloé's account: the profile button sends a friend request and is
     * hidden, and a friends-only album reads as empty.
     */
    @Test
    public void compteDUnAutreMembreDemandeDAmiEtAlbumReserve() {
        assertNotNull(ApiStandIn.connecter("David", "david-secret"));
        ActivityCompte ecran = compte("chloe");
        assertEquals(Arrays.asList("Profil", "Posts", "Photos", "Blog"), titres(ecran));
        View profil = onglet(ecran, FragmentCompteProfil.class);
        assertTrue(ApiStandIn.attendreQue(() -> "Chloé".equals(texte(profil, R.id.profil_pseudo))));
        assertEquals("Ajouter en ami", texte(profil, R.id.profil_bouton));
        profil.findViewById(R.id.profil_bouton).performClick();
        assertTrue(ApiStandIn.attendreQue(() -> "Demande d'ami envoyée.".equals(texte(profil, R.id.profil_statut))));
        assertEquals(View.GONE, profil.findViewById(R.id.profil_bouton).getVisibility());

        // L'album "Famille" est réservé aux amis de Chloé : il se lit vide
        View photos = onglet(ecran, FragmentComptePhotos.class);
        assertTrue(ApiStandIn.attendreQue(() -> album(photos, "Famille").findViewById(R.id.rienView).getVisibility() == View.VISIBLE));
        // Signed out here because this class has no @After.
        ConnexionManager.getInstance(ecran).signOut();
    }

    /**
     * Not signed in: posts load 25 per page, the last row loads one more post, a click opens the
     * topic, and two other accounts show empty and failed states.
     */
    @Test
    public void postsPageSuivanteVideEtErreur() throws Exception {
        ActivityCompte ecran = compte("david");
        View posts = onglet(ecran, FragmentComptePosts.class);
        ListView liste = posts.findViewById(R.id.compte_liste);
        // Null from message means no error text was shown.
        assertNull(message(posts));
        assertEquals(25, liste.getCount());
        // Selecting index 24, the last of the 25 rows, triggers loading the next page.
        liste.setSelection(24);
        // 26 rows: the next page brings one post.
        assertTrue(ApiStandIn.attendreQue(() -> liste.getCount() == 26));
        assertEquals("Réponse 1", ((PostUser) liste.getItemAtPosition(25)).getContenu());

        // un message touché ouvre la page de son sujet
        liste.performItemClick(null, 0, 0);
        Intent lien = shadowOf(ecran).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lien.getAction());
        // The topic link is an http URL ending in /sujets/10.html.
        assertTrue(lien.getDataString().matches("http://.*/sujets/10.html"));

        assertEquals("Aucun message dans les forums.", message(onglet(compte("emma"), FragmentComptePosts.class)));
        // This account is expected to fail to load, which shows the error text instead of the
        // empty one.
        assertEquals("Les messages n'ont pas pu être chargés.", message(onglet(compte("personne"), FragmentComptePosts.class)));
    }

    @Test
    public void galerieCommentairesEtPhotoEnregistree() {
        ActivityCompte compte = compte("alice");
        View vacances = album(onglet(compte, FragmentComptePhotos.class), "Vacances");
        // The wait's result is not asserted; the next line needs the two thumbnails to be laid
        // out.
        ApiStandIn.attendreQue(() -> vignettes(vacances).getChildCount() == 2);
        vignettes(vacances).getChildAt(0).performClick();
        // The gallery is built from the intent the thumbnail click started.
        ActivityGalleryPhotos ecran = Robolectric.buildActivity(ActivityGalleryPhotos.class, shadowOf(compte).getNextStartedActivity()).setup().get();
        assertEquals("Plage", texte(ecran.getWindow().getDecorView(), R.id.gallery_titre));
        ListView commentaires = ecran.findViewById(R.id.gallery_comments);
        assertTrue(ApiStandIn.attendreQue(() -> commentaires.getCount() > 0));
        assertEquals("Superbe !", texte(commentaires.getChildAt(0), R.id.textCom));

        ecran.findViewById(R.id.gallery_download).performClick();
        // Idle so that the download confirmation dialog exists before its button is read.
        shadowOf(ecran.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The file is saved in the app's external Pictures directory under the name photo-1.png.
        File photo = new File(ecran.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo-1.png");
        assertTrue(ApiStandIn.attendreQue(() -> "Photo enregistrée.".equals(ShadowToast.getTextOfLatestToast())));
        // The size checks that the downloaded bytes were written, not only that the toast
        // appeared.
        assertEquals(75, photo.length());
    }

    /**
     * Signed in as David on Emma's blog: open the one article, load the next page of comments, and
     * add a comment.
     */
    @Test
    public void blogArticleCommentairesPageSuivanteEtAjout() {
        assertNotNull(ApiStandIn.connecter("David", "david-secret"));
        ActivityCompte compte = compte("emma");
        ListView articles = onglet(compte, FragmentCompteBlog.class).findViewById(R.id.compte_liste);
        assertTrue(ApiStandIn.attendreQue(() -> articles.getCount() == 1));
        articles.performItemClick(articles.getChildAt(0), 0, 0);
        ActivityArticleDetail ecran = Robolectric.buildActivity(ActivityArticleDetail.class, shadowOf(compte).getNextStartedActivity()).setup().get();
        // The article screen's list is the first child of the content view.
        ListView liste = (ListView) ((ViewGroup) ecran.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is the article header and row 1 the header with the comment count and add button.
        View article = liste.getAdapter().getView(0, null, liste), bouton = liste.getAdapter().getView(1, null, liste);
        // The last row is the "more" footer; its visibility is read again after loading, so this
        // same view is expected to be updated in place.
        View plus = liste.getAdapter().getView(liste.getCount() - 1, null, liste);
        assertTrue(shadowOf((WebView) article.findViewById(R.id.webviewArticle)).getLastLoadDataWithBaseURL().data.contains("Minou"));

        // en-têtes (article, bouton), commentaires, pied "plus"
        assertTrue(ApiStandIn.attendreQue(() -> liste.getCount() == 2 + 25 + 1));
        // The header gives 26 comments in all, so one is still to load.
        assertEquals("26 commentaire(s)", texte(bouton, R.id.nbCom));
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        // 2 + 26 + 1 = 29 rows once the footer loads the last comment.
        assertTrue(ApiStandIn.attendreQue(() -> liste.getCount() == 2 + 26 + 1));
        // With every comment loaded, the footer hides.
        assertEquals(View.GONE, plus.getVisibility());

        bouton.findViewById(R.id.layoutAddCom).performClick();
        AlertDialog dialogue = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialogue.findViewById(android.R.id.custom)).getChildAt(0)).setText("Trop mignons");
        dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ApiStandIn.attendreQue(() -> liste.getCount() == 2 + 27 + 1));
        // Position 2 + 26 = 28 is the 27th comment, the one just sent, right before the footer.
        assertEquals("Trop mignons", ((MessagePrive) liste.getItemAtPosition(2 + 26)).getContenu());
        assertEquals("Commentaire envoyé.", ShadowToast.getTextOfLatestToast());
        ConnexionManager.getInstance(ecran).signOut();
    }
}
