/*
 * Robolectric tests for the post-writing screen across its types: new topic, reply, new and
 * continued private message, and blog note, plus closing with a draft, link, smiley and photo
 * insertion, and reporting a message. Each test starts the ApiStandIn server signed in with the
 * default account. After sending, each test reloads through ForumManager, ConnexionManager or
 * UserManager and waits for the matching notification to check what the server now holds. The
 * envoyer helper fills both fields, taps send, confirms the DialogPostSend dialog only if no
 * validation toast appeared, and returns the resulting toast text.
 */
package com.ldf.clubandroid.view;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static com.ldf.clubandroid.view.ActivityEcrirePost.*;
import static com.ldf.forummodule.manager.ConnexionManager.*;
import static com.ldf.forummodule.manager.ForumManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.dialog.DialogSignalerPost;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.AmazonManager;
import com.ldf.forummodule.manager.ApiManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EcrirePostTest {
    /**
     * Application context, used for intents and string resources.
     */
    private Context context;
    /**
     * The ForumManager used to reload topics and messages after a post.
     */
    private ForumManager fm;

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        context = RuntimeEnvironment.getApplication();
        ApiStandIn.connecter();
        fm = ForumManager.getInstance(context);
    }

    /** Santé > Sommeil > Insomnie et ses sujets, chargés par ForumManager */
    private SousCategorie insomnie() {
        SousCategorie insomnie = ApiStandIn.insomnie(fm);
        // Loads page 1 with the key "i" and the filter "all"; the awaited notification name ends
        // with that same key.
        ApiStandIn.attendre(() -> fm.launchSujetsRequest(insomnie, "i", 1, "all"), NOTIF_END_REQUEST_SUJETS + "i");
        return insomnie;
    }

    private ActivityEcrirePost ecran(int type, Serializable parent) {
        // parent_post takes whatever the type needs: a SousCategorie, a Sujet, an MPThread, the
        // string "[2]", or null for a blog note.
        Intent intent = new Intent(context, ActivityEcrirePost.class).putExtra("type_post", type).putExtra("parent_post", parent);
        return Robolectric.buildActivity(ActivityEcrirePost.class, intent).setup().get();
    }

    private static EditText champ(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /** Toast amené par l'action */
    private static String toast(Runnable action) {
        // Reset so the count and the latest text come only from this action.
        ShadowToast.reset();
        action.run();
        ApiStandIn.attendreQue(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog dialogue(FragmentActivity a, String tag) {
        // Idle first so that a pending transaction showing the DialogFragment has run and the tag
        // can be found.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void repondre(FragmentActivity a, String tag, boolean oui) {
        dialogue(a, tag).getButton(oui ? BUTTON_POSITIVE : BUTTON_NEGATIVE).performClick();
        // Idle again so that work posted by the button runs before the caller checks the result.
        shadowOf(getMainLooper()).idle();
    }

    private static void clic(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Saisit, envoie, confirme si la saisie passe ; le toast qui suit */
    private static String envoyer(ActivityEcrirePost a, String titre, String texte) {
        champ(a, R.id.ecrire_post_titre).setText(titre);
        champ(a, R.id.ecrire_post_text).setText(texte);
        return toast(() -> {
            clic(a, R.id.ecrire_post_send);
            // A toast already shown means validation refused the input, as with an empty title,
            // and no confirmation dialog is open.
            if (ShadowToast.shownToastCount() == 0) repondre(a, "DialogPostSend", true);
        });
    }

    private String texte(int id) {
        return context.getString(id);
    }

    /** Résultat du sélecteur rendu à l'écran */
    private static void rendre(Activity ecran, Intent demande, Activity selecteur) {
        // Delivers the picker's result code and result intent to the writing screen as the answer
        // to the same request.
        shadowOf(ecran).receiveResult(demande, shadowOf(selecteur).getResultCode(), shadowOf(selecteur).getResultIntent());
    }

    /**
     * Creates a topic in Insomnie, checks it came back first in the list, then replies to it and
     * checks the reply is the last message.
     */
    @Test
    public void sujetPuisReponse() {
        SousCategorie insomnie = insomnie();
        ActivityEcrirePost sujet = ecran(TYPE_NOUVEAU_SUJET, insomnie);
        assertEquals(texte(R.string.postWriteErrorField), envoyer(sujet, "", "Je dors mal"));
        // nanoTime makes the title unique, so the match cannot come from an earlier run.
        String titre = "Sujet " + System.nanoTime();
        assertEquals(texte(R.string.messageTopicSend), envoyer(sujet, titre, "Je dors mal"));
        // A successful send closes the screen.
        assertTrue(sujet.isFinishing());
        assertTrue(AmazonManager.getEnvois().toString().contains("[1, 121, topics, post, "));
        ApiStandIn.attendre(() -> fm.launchSujetsRequest(insomnie, "i", 1, "all"), NOTIF_END_REQUEST_SUJETS + "i");
        Sujet nouveau = insomnie.getListSujets("i", 1).get(0);
        assertEquals(titre, nouveau.getTitre());

        ActivityEcrirePost reponse = ecran(TYPE_REPONSE, nouveau);
        // A text of only spaces counts as empty; a reply needs no title.
        assertEquals(texte(R.string.postWriteErrorEmpty), envoyer(reponse, "", "  "));
        assertEquals(texte(R.string.messageSimpleSend), envoyer(reponse, "", "Moi aussi"));
        ApiStandIn.attendre(() -> fm.launchMessagesRequest(nouveau, 1), NOTIF_END_REQUEST_MESSAGES_SUJET + "1");
        assertEquals("Moi aussi", nouveau.getListMessages(1).last().getContenu());
    }

    /**
     * Starts a private conversation, replies in it, posts a blog note, then checks that a blog
     * note fails once the session cookies are gone.
     */
    @Test
    public void messagesPrivesEtBlog() {
        ConnexionManager cm = ConnexionManager.getInstance(context);
        String titre = "Discussion " + System.nanoTime();
        assertEquals(texte(R.string.messageSimpleSend), envoyer(ecran(TYPE_NOUVEAU_MESSAGE_PRIVE, "[2]"), titre, "Salut Bruno"));
        ApiStandIn.attendre(() -> cm.launchMPThreadGetting(1), NOTIF_MPTHREAD_OK);
        // The new conversation is expected first in the reloaded list.
        MPThread thread = ConnexionManager.getUser().getListMPThread().get(0);
        assertEquals(titre, thread.getTitre());

        assertEquals(texte(R.string.messageSimpleSend), envoyer(ecran(TYPE_MESSAGE_PRIVE, thread), "", "Tu viens ?"));
        ApiStandIn.attendre(() -> cm.launchMessagesPriveGetting(thread, 1), NOTIF_MESSAGES_PRIVE_OK);
        assertEquals("Tu viens ?", thread.getListMessagesPrive().last().getContenu());

        String note = "Note " + System.nanoTime();
        assertEquals(texte(R.string.messageNoteSend), envoyer(ecran(TYPE_BLOG, null), note, "Une belle journée"));
        UserManager um = UserManager.getInstance(context);
        ApiStandIn.attendre(() -> um.launchFeedBlogGetting("alice", 1), UserManager.NOTIF_FEED_BLOG_OK);
        // The note shows first in alice's blog feed; alice is the account that connecter() signed
        // in during setUp.
        assertEquals(note, um.getUser("alice").getFeedBlog().get(0).getTitre());

        // sans session (401) : toast d'erreur, le brouillon reste
        ApiManager.resetCookies();
        ActivityEcrirePost refus = ecran(TYPE_BLOG, null);
        assertEquals(texte(R.string.messageNoteError), envoyer(refus, "Refusée", "Texte"));
        // On failure the screen stays open, keeping what was typed.
        assertFalse(refus.isFinishing());
    }

    /**
     * Cancel closes at once when the text is empty; with text it asks first, and the back button
     * asks the same question.
     */
    @Test
    public void fermetureDemandeConfirmation() {
        ActivityEcrirePost vide = ecran(TYPE_BLOG, null);
        clic(vide, R.id.ecrire_post_cancel);
        assertTrue(vide.isFinishing());

        ActivityEcrirePost brouillon = ecran(TYPE_BLOG, null);
        champ(brouillon, R.id.ecrire_post_text).setText("Brouillon");
        clic(brouillon, R.id.ecrire_post_cancel);
        repondre(brouillon, "DialogPostClose", false);
        assertFalse(brouillon.isFinishing());
        brouillon.onBackPressed();
        repondre(brouillon, "DialogPostClose", true);
        assertTrue(brouillon.isFinishing());
    }

    /**
     * Builds a blog text through three inserts: a link from the link dialog, a smiley from the
     * smiley picker, then a photo bbcode after upload, each appended at the end.
     */
    @Test
    public void lienSmileyEtPhoto() throws Exception {
        ActivityEcrirePost ecran = ecran(TYPE_BLOG, null);
        EditText texte = champ(ecran, R.id.ecrire_post_text);
        clic(ecran, R.id.ecrire_post_link);
        AlertDialog lien = dialogue(ecran, "DialogLink");
        // Empty link fields give a toast and the dialog stays open.
        assertEquals(texte(R.string.linkEditionErrorField), toast(() -> lien.getButton(BUTTON_POSITIVE).performClick()));
        assertTrue(lien.isShowing());
        ((EditText) lien.findViewById(R.id.texteLink)).setText("le site");
        ((EditText) lien.findViewById(R.id.lienLink)).setText("http://exemple.org");
        lien.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(lien.isShowing());
        assertEquals("[url=http://exemple.org]le site[/url]", texte.getText().toString());

        // smiley : un clic, son code rejoint le texte
        clic(ecran, R.id.ecrire_post_smiley);
        // The smiley picker is started for a result; this test builds it from the same request
        // intent.
        Intent demande = shadowOf(ecran).getNextStartedActivityForResult().intent;
        ActivitySelectSmiley smileys = Robolectric.buildActivity(ActivitySelectSmiley.class, demande).setup().get();
        ListView liste = (ListView) ((ViewGroup) smileys.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(ApiStandIn.attendreQue(() -> liste.getCount() == 3));
        liste.performItemClick(null, 0, 0);
        rendre(ecran, demande, smileys);
        // The first of the 3 smileys adds ":)" right after the link.
        assertTrue(texte.getText().toString().endsWith("[/url]:)"));

        // photo : envoyée au serveur, son bbcode rejoint le texte
        File png = new File(context.getCacheDir(), "photo.png");
        // Writes a 4x4 PNG into the cache directory as the file to pick.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clic(ecran, R.id.ecrire_post_photo);
        Intent demandePhoto = shadowOf(ecran).getNextStartedActivityForResult().intent;
        ActivitySelectPicture photo = Robolectric.buildActivity(ActivitySelectPicture.class, demandePhoto).setup().get();
        // The photo picker itself starts another activity for a result, answered on the next line
        // with the PNG's file URI.
        Intent choix = shadowOf(photo).getNextStartedActivityForResult().intent;
        shadowOf(photo).receiveResult(choix, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picker finishes only after the upload, and then holds the bbcode in its "data"
        // extra.
        assertTrue(ApiStandIn.attendreQue(photo::isFinishing));
        String bbcode = shadowOf(photo).getResultIntent().getStringExtra("data");
        assertTrue(bbcode, bbcode.matches("\\[img\\]http://.+\\[/img\\]"));
        rendre(ecran, demandePhoto, photo);
        assertTrue(texte.getText().toString().endsWith(":)" + bbcode));
    }

    /**
     * Reports the first message of an Insomnie topic: with the server down an error toast appears
     * and the dialog stays; with the server up a sent toast appears and the dialog closes.
     */
    @Test
    public void signalerUnMessage() throws Exception {
        Sujet sujet = insomnie().getListSujets("i", 1).get(0);
        ApiStandIn.attendre(() -> fm.launchMessagesRequest(sujet, 1), NOTIF_END_REQUEST_MESSAGES_SUJET + "1");
        // A bare FragmentActivity is enough to host the dialog fragment.
        FragmentActivity hote = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogSignalerPost signaler = DialogSignalerPost.newInstance(sujet.getListMessages(1).first());
        signaler.show(hote.getSupportFragmentManager(), "signaler");
        // Idle so that show() has completed and getDialog() is not null.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) signaler.getDialog();
        ((EditText) dialog.findViewById(R.id.editStatus)).setText("Propos déplacés");

        // sans réponse du serveur : le toast d'erreur, la fenêtre reste
        assertEquals(texte(R.string.reportPostError),
                ApiStandIn.sansServeur(() -> toast(() -> dialog.getButton(BUTTON_POSITIVE).performClick())));
        assertTrue(dialog.isShowing());
        assertEquals(texte(R.string.reportPostSend), toast(() -> dialog.getButton(BUTTON_POSITIVE).performClick()));
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
