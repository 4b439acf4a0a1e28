/*
 * Robolectric tests for account features driven through ConnexionManager and UserManager. They
 * cover profiles, albums and photos, friends lists and requests, avatars and uploads with a
 * progress dialog, the live feed and related resources, comments, votes and notification
 * preferences. setUp starts ApiStandIn and signs in, keeping the returned User so the lists the
 * managers fill on it can be read directly. Each request is asynchronous and ends in a broadcast.
 * ApiStandIn.attendre runs the call and waits for a broadcast with one of the listed actions, so
 * error paths are checked by comparing the returned intent's action.
 */
package com.ldf.forummodule.manager;

import static com.ldf.forummodule.manager.ConnexionManager.*;
import static com.ldf.forummodule.manager.UserManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.dialog.DialogProgressFragment;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.LiveItem.Type;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompteTest {
    private ConnexionManager cm;
    private UserManager um;
    private User alice;

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        Context context = RuntimeEnvironment.getApplication();
        // alice is the User returned by the sign-in, and the friends, avatar and feed requests
        // below fill lists on this same object.
        alice = ApiStandIn.connecter();
        cm = ConnexionManager.getInstance(context);
        um = UserManager.getInstance(context);
    }

    @Test
    public void profilAlbumsEtPhotos() {
        // A known rewritten pseudo loads into the UserManager cache and is read back with getUser,
        // while an unknown one ends in NOTIF_USER_ERR.
        ApiStandIn.attendre(() -> um.getUserInfos("bruno-levy"), NOTIF_USER_OK);
        assertEquals("Bruno Lévy", um.getUser("bruno-levy").getPseudoDisplay());
        assertEquals(NOTIF_USER_ERR, ApiStandIn.attendre(() -> um.getUserInfos("personne"), NOTIF_USER_OK, NOTIF_USER_ERR).getAction());

        // Chloé : l'album privé n'est pas listé, l'album réservé à ses amis se lit vide
        ApiStandIn.attendre(() -> um.launchAlbumsGetting("chloe", 1), NOTIF_ALBUM_OK);
        List<AlbumPhoto> albums = um.getUser("chloe").getListeAlbums();
        assertEquals(1, albums.size());
        Intent reserve = ApiStandIn.attendre(() -> um.launchPhotosAlbumGetting(albums.get(0)), NOTIF_PHOTOS_OK, NOTIF_PHOTOS_ERR);
        assertEquals(NOTIF_PHOTOS_OK, reserve.getAction());
        assertEquals(0, reserve.getIntExtra("count", -1));

        // sans page donnée : la première
        assertEquals(1, ApiStandIn.attendre(() -> um.launchAlbumsGetting("alice"), NOTIF_ALBUM_OK, NOTIF_ALBUM_ERR).getIntExtra("page", 0));
        AlbumPhoto vacances = um.getUser("alice").getListeAlbums().get(1);
        assertEquals("Vacances", vacances.getTitre());
        ApiStandIn.attendre(() -> um.launchPhotosAlbumGetting(vacances), NOTIF_PHOTOS_OK);
        assertEquals(2, vacances.getListePhotos().size());
        Photo plage = vacances.getListePhotos().get(0);
        ApiStandIn.attendre(() -> um.launchPhotoCommentGetting(plage, "alice"), NOTIF_PHOTOS_COMMENT_OK);
        assertEquals("Superbe !", plage.getListCommentaires().get(0).getContenu());

        // Fetching a photo by id returns its whole album in the "album" extra, with that photo at
        // index 0.
        Intent parId = ApiStandIn.attendre(() -> um.launchPhotoGetting(plage.getId(), "alice"), NOTIF_PHOTO_ID_OK);
        AlbumPhoto album = (AlbumPhoto) parId.getSerializableExtra("album");
        assertEquals("Vacances", album.getTitre());
        assertEquals(plage.getId(), album.getListePhotos().get(0).getId());
    }

    /**
     * Loads the friends list of the given type and returns the rewritten pseudos in list order.
     * Each type has its own broadcast action, NOTIF_AMIS_OK followed by the type.
     */
    private List<String> amis(String type) {
        ApiStandIn.attendre(() -> cm.launchAmisGetting(type), NOTIF_AMIS_OK + type);
        List<String> pseudos = new ArrayList<>();
        for (int i = 0; i < alice.getListeAmis(type).size(); i++) pseudos.add(alice.getListeAmis(type).get(i).getPseudoRewritten());
        return pseudos;
    }

    @Test
    public void amisRechercheEtDemande() {
        assertEquals(Arrays.asList("chloe"), amis(CONFIG_AMIS_INVITED));
        assertEquals(Arrays.asList("david"), amis(CONFIG_AMIS_TO_VALIDATE));
        assertEquals(Arrays.asList("bruno-levy"), amis(CONFIG_AMIS_TOUS));

        // The search takes a prefix, and its results are read with the no-argument
        // getFriendsRequest.
        ApiStandIn.attendre(() -> cm.getFriendsRequest("bru"), NOTIF_AMIS_RECHERCHE_OK);
        assertEquals("bruno-levy", cm.getFriendsRequest().get(0).getPseudoRewritten());

        // Alice accepte la demande de David
        ApiStandIn.attendre(() -> um.setFriend(um.getUser("david"), "{\"is_friend\": true}"), NOTIF_USER_OK);
        assertEquals(Arrays.asList("bruno-levy", "david"), amis(CONFIG_AMIS_TOUS));
        assertTrue(amis(CONFIG_AMIS_TO_VALIDATE).isEmpty());
    }

    @Test
    public void avatarsEtEnvoisAvecProgression() {
        // Avatars are loaded first so that index 1 exists. avant is the count before the avatar
        // upload further down.
        ApiStandIn.attendre(cm::launchAvatarsGetting, NOTIF_AVATAR_OK);
        int avant = alice.getListAvatars().size();
        AvatarItem second = alice.getListAvatars().get(1);
        // Setting an avatar answers with that avatar's tns1 url in the "url" extra.
        Intent choisi = ApiStandIn.attendre(() -> cm.setAvatar(second), NOTIF_UPLOAD_OK);
        assertEquals(second.getTns1(), choisi.getStringExtra("url"));

        AppCompatActivity activite = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // le serveur retient sa réponse : le dialogue montre l'envoi du corps
        DialogProgressFragment dialogue = new DialogProgressFragment();
        Intent photo = ApiStandIn.attendre(() -> ApiStandIn.retenir(() -> {
            cm.uploadImage(activite, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "photo", false, dialogue);
            assertTrue(ApiStandIn.attendreQue(() -> dialogue.getDialog() != null && ((ProgressDialog) dialogue.getDialog()).getProgress() == 100));
        }), NOTIF_UPLOAD_OK, NOTIF_UPLOAD_ERR);
        assertTrue(photo.getStringExtra("bbCode").startsWith("[img]"));
        // retour sur le dialogue d'envoi : l'annulation est demandée
        DialogProgressFragment retour = new DialogProgressFragment();
        retour.show(activite.getSupportFragmentManager(), "Progress");
        assertTrue(ApiStandIn.attendreQue(() -> retour.getDialog() != null));
        // Back on the progress dialog sets the cancel request that isCancelAsked reports.
        retour.getDialog().onBackPressed();
        assertTrue(ApiStandIn.attendreQue(retour::isCancelAsked));

        // With the avatar flag set to true the image joins the avatar list: after a reload there
        // is one more avatar, at index avant, carrying the returned url.
        Intent avatar = ApiStandIn.attendre(() -> cm.uploadImage(activite, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "avatar", true,
                new DialogProgressFragment()), NOTIF_UPLOAD_OK, NOTIF_UPLOAD_ERR);
        ApiStandIn.attendre(cm::launchAvatarsGetting, NOTIF_AVATAR_OK);
        assertEquals(avant + 1, alice.getListAvatars().size());
        assertEquals(avatar.getStringExtra("url"), alice.getListAvatars().get(avant).getTns1());
    }

    /**
     * Maps feed items to their types, keeping their order, so a whole list can be compared in one
     * assert.
     */
    private static List<Type> types(List<LiveItem> live) {
        List<Type> types = new ArrayList<>();
        for (LiveItem item : live) types.add(item.getType());
        return types;
    }

    @Test
    public void liveCommentaireCompteursEtPreferences() throws Exception {
        // The boolean picks the feed, with false giving the user's own feed, and it also ends the
        // broadcast action, so the two feeds are awaited separately.
        ApiStandIn.attendre(() -> cm.launchFeedLiveGetting(1, false), NOTIF_FEED_LIVE_OK + "-false");
        List<LiveItem> moi = alice.getListeFeedLive(false);
        assertEquals(Arrays.asList(Type.COMMENT, Type.FRIEND, Type.COMMENT, Type.PHOTO, Type.ARTICLE), types(moi));
        // le commentaire d'un ami sur la photo d'un autre est écarté
        ApiStandIn.attendre(() -> cm.launchFeedLiveGetting(1, true), NOTIF_FEED_LIVE_OK + "-true");
        assertEquals(Arrays.asList(Type.PHOTO, Type.ARTICLE), types(alice.getListeFeedLive(true)));

        LiveItem article = moi.get(4);
        // The related resource comes back as JSON in the "json" extra, and for an article that
        // JSON parses into a BlogItem.
        Intent lie = ApiStandIn.attendre(() -> cm.getRelatedRessource(article), NOTIF_RELATED_OK, NOTIF_RELATED_ERR);
        BlogItem blog = new BlogItem(new JSONObject(lie.getStringExtra("json")));
        assertEquals("Mon premier article", blog.getTitre());
        // la photo commentée n'existe plus
        assertEquals(NOTIF_RELATED_ERR, ApiStandIn.attendre(() -> cm.getRelatedRessource(moi.get(0)),
                NOTIF_RELATED_OK, NOTIF_RELATED_ERR).getAction());

        assertEquals(NOTIF_SEND_COMMENT_OK, ApiStandIn.attendre(() -> cm.sendComment("Merci", blog.getComHref()),
                NOTIF_SEND_COMMENT_OK, NOTIF_SEND_COMMENT_ERR).getAction());
        // Voting with a current count of 4 gives 5 in the "nombre" extra, and reloading the
        // article confirms number_of_votes is 5 on the server's side.
        Intent vote = ApiStandIn.attendre(() -> cm.sendViewVote("1", true, article.getUrlComment(), 4),
                NOTIF_VIEW_VOTE_OK, NOTIF_VIEW_VOTE_ERR);
        assertEquals(5, vote.getIntExtra("nombre", 0));
        lie = ApiStandIn.attendre(() -> cm.getRelatedRessource(article), NOTIF_RELATED_OK);
        assertEquals(5, new JSONObject(lie.getStringExtra("json")).getInt("number_of_votes"));

        // préférences de notification : relues sur le compte
        alice.setPushComment(!alice.isPushComment());
        cm.updatePrefs();
        // relu is the User cached for the account, and each getUserInfos refresh is read through
        // it.
        User relu = um.getUser("alice");
        for (int i = 0; i < 100 && relu.isPushComment() != alice.isPushComment(); i++) {
            ApiStandIn.attendre(() -> um.getUserInfos("alice"), NOTIF_USER_OK);
        }
        assertEquals(alice.isPushComment(), relu.isPushComment());
    }
}
