/*
 * Tests, under Robolectric, publishing through ConnexionManager: a forum topic with a reply, a
 * private message thread with messages, paging and removal, and a blog note with a comment. Each
 * step sends with a ConnexionManager call, reloads with a ForumManager, UserManager or
 * ConnexionManager launch call through ApiStandIn.attendre, and then checks the objects that the
 * reload filled. setUp runs ApiStandIn.demarrer and then connecter before each test.
 */
package com.ldf.forummodule.manager;

import static com.ldf.forummodule.manager.ConnexionManager.*;
import static com.ldf.forummodule.manager.ForumManager.*;
import static com.ldf.forummodule.manager.UserManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.ldf.ApiStandIn;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicationTest {
    private Context context;
    private ConnexionManager cm;
    /**
     * User returned by ApiStandIn.connecter in setUp; the private message test reads its MP thread
     * list after each cm.launchMPThreadGetting.
     */
    private User alice;

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        context = RuntimeEnvironment.getApplication();
        alice = ApiStandIn.connecter();
        cm = ConnexionManager.getInstance(context);
    }

    /**
     * Passes one send to ApiStandIn.attendre with its success and failure actions and returns the
     * action of the Intent it yields, so a test asserts which of the two came back.
     */
    private static String envoi(Runnable envoi, String ok, String erreur) {
        return ApiStandIn.attendre(envoi, ok, erreur).getAction();
    }

    @Test
    public void nouveauSujetEtReponse() {
        ForumManager.erase();
        ForumManager fm = ForumManager.getInstance(context);
        SousCategorie insomnie = ApiStandIn.insomnie(fm);

        // System.nanoTime makes the title differ on each run, so a match on get(0) below shows the
        // first listed topic is the one just posted.
        String titre = "Sujet " + System.nanoTime();
        assertEquals(NOTIF_POST_TOPIC_OK,
                envoi(() -> cm.postNewTopic(insomnie, titre, "Je dors mal"), NOTIF_POST_TOPIC_OK, NOTIF_POST_TOPIC_ERR));
        // The key "i" names both the end action (NOTIF_END_REQUEST_SUJETS + "i") and the list read
        // by getListSujets("i", 1); the two must stay the same.
        ApiStandIn.attendre(() -> fm.launchSujetsRequest(insomnie, "i", 1, "all"), NOTIF_END_REQUEST_SUJETS + "i");
        Sujet sujet = insomnie.getListSujets("i", 1).get(0);
        assertEquals(titre, sujet.getTitre());

        assertEquals(NOTIF_POST_MESSAGE_SUJET_OK,
                envoi(() -> cm.postMessageSujet(sujet, "Moi aussi"), NOTIF_POST_MESSAGE_SUJET_OK, NOTIF_POST_MESSAGE_SUJET_ERR));
        ApiStandIn.attendre(() -> fm.launchMessagesRequest(sujet, 1), NOTIF_END_REQUEST_MESSAGES_SUJET + "1");
        // Page 1 holds the opening post and this reply, so last() is the reply.
        assertEquals("Moi aussi", sujet.getListMessages(1).last().getContenu());

        // la réponse est aussi le dernier message d'Alice dans les forums
        UserManager um = UserManager.getInstance(context);
        // get(0) is taken as Alice's newest forum post, which is the reply just sent.
        ApiStandIn.attendre(() -> um.launchPostUserGetting("alice", 1), NOTIF_POSTUSER_OK);
        assertEquals("Moi aussi", um.getUser("alice").getListPostUser().get(0).getContenu());
    }

    @Test
    public void messagesPrives() {
        String titre = "Discussion " + System.nanoTime();
        assertEquals(NOTIF_POST_NEW_MP_THREAD_OK, envoi(() -> cm.postNewMessagePriveThread("[2]", titre, "Salut Bruno"),
                NOTIF_POST_NEW_MP_THREAD_OK, NOTIF_POST_NEW_MP_THREAD_ERR));
        ApiStandIn.attendre(() -> cm.launchMPThreadGetting(1), NOTIF_MPTHREAD_OK);
        MPThread thread = alice.getListMPThread().get(0);
        assertEquals(titre, thread.getTitre());

        assertEquals(NOTIF_POST_MESSAGE_PRIVE_OK, envoi(() -> cm.postMessagePrive(thread, "Tu viens samedi ?"),
                NOTIF_POST_MESSAGE_PRIVE_OK, NOTIF_POST_MESSAGE_PRIVE_ERR));
        ApiStandIn.attendre(() -> cm.launchMessagesPriveGetting(thread, 1), NOTIF_MESSAGES_PRIVE_OK);
        assertEquals("Salut Bruno", thread.getListMessagesPrive().first().getContenu());
        assertEquals("Tu viens samedi ?", thread.getListMessagesPrive().last().getContenu());

        // 20 messages, 20 par page : tous sur la page 1, la seule
        for (int i = 3; i <= 20; i++) {
            String texte = "Message " + i;
            envoi(() -> cm.postMessagePrive(thread, texte), NOTIF_POST_MESSAGE_PRIVE_OK, NOTIF_POST_MESSAGE_PRIVE_ERR);
        }
        ApiStandIn.attendre(() -> cm.launchMPThreadGetting(1), NOTIF_MPTHREAD_OK);
        MPThread vingt = alice.getListMPThread().get(0);
        Intent page = ApiStandIn.attendre(() -> cm.launchMessagesPriveGetting(vingt, 1), NOTIF_MESSAGES_PRIVE_OK);
        // 20 messages at 20 per page gives 20 / 20 = 1 page; the default 0 would show that the
        // extra is missing.
        assertEquals(1, page.getIntExtra("totalPage", 0));
        assertEquals(20, vingt.getListMessagesPrive().size());

        // Removal uses the first MPThread object. After that, no listed thread may keep its title,
        // and loading its messages must give the error action.
        assertEquals(NOTIF_REMOVE_MESSAGE_OK, envoi(() -> cm.launchMessagePriveRemoving(thread),
                NOTIF_REMOVE_MESSAGE_OK, NOTIF_REMOVE_MESSAGE_ERR));
        ApiStandIn.attendre(() -> cm.launchMPThreadGetting(1), NOTIF_MPTHREAD_OK);
        // This check also passes when the list is empty.
        for (MPThread t : alice.getListMPThread()) assertNotEquals(titre, t.getTitre());
        assertEquals(NOTIF_MESSAGES_PRIVE_ERR, envoi(() -> cm.launchMessagesPriveGetting(thread, 1),
                NOTIF_MESSAGES_PRIVE_OK, NOTIF_MESSAGES_PRIVE_ERR));
    }

    @Test
    public void noteDeBlogEtCommentaire() {
        String titre = "Note " + System.nanoTime();
        assertEquals(NOTIF_POST_NOTE_BLOG_OK, envoi(() -> cm.postNewNoteBlog(titre, "Une belle journée"),
                NOTIF_POST_NOTE_BLOG_OK, NOTIF_POST_NOTE_BLOG_ERR));
        UserManager um = UserManager.getInstance(context);
        ApiStandIn.attendre(() -> um.launchFeedBlogGetting("alice", 1), NOTIF_FEED_BLOG_OK);
        // get(0) is taken as the newest note, the one just posted.
        BlogItem note = um.getUser("alice").getFeedBlog().get(0);
        assertEquals(titre, note.getTitre());

        // le détail donne le lien des commentaires
        assertNull(note.getComHref());
        // Both actions carry the note's getIdSpecial, so only the answer for this note is matched.
        String ok = "clubdocti-blog-ok-" + note.getIdSpecial(), erreur = "clubdocti-blog-err-" + note.getIdSpecial();
        assertEquals(ok, envoi(() -> um.launchArticleGetting(note, "alice"), ok, erreur));
        // Uses the link set by the call just before; without that call it would be null.
        assertEquals(NOTIF_SEND_COMMENT_OK, envoi(() -> cm.sendComment("Bravo", note.getComHref()),
                NOTIF_SEND_COMMENT_OK, NOTIF_SEND_COMMENT_ERR));
        Intent commentaires = ApiStandIn.attendre(() -> um.launchArticleGetting(note, "alice", 1), ok, erreur);
        // The default -1 tells a missing count extra apart from 0; one comment was sent, so the
        // count is 1.
        assertEquals(1, commentaires.getIntExtra("count", -1));
        assertEquals("Bravo", note.getListCom().get(0).getContenu());
    }
}
