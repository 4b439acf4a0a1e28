/*
 * Robolectric tests for ForumManager. They cover its browsing path from forums down to messages,
 * its offline cache, the flag pages, favourites and post reports, and smileys, plus
 * ConnexionManager's topic search. setUp erases the ForumManager singleton so each test works with
 * a fresh instance. The ouvrir helper loads each level in order, because each request fills the
 * parent object that the next request is given. The offline tests drop the active network and
 * erase the manager again, then check that each level still fills from cache while its request
 * ends in NOTIF_ERR_REQUEST.
 */
package com.ldf.forummodule.manager;

import static com.ldf.forummodule.manager.ConnexionManager.*;
import static com.ldf.forummodule.manager.ForumManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ldf.ApiStandIn;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private Context context;
    private ForumManager fm;

    @Before
    public void setUp() {
        ApiStandIn.demarrer();
        context = RuntimeEnvironment.getApplication();
        ForumManager.erase();
        fm = ForumManager.getInstance(context);
    }

    /**
     * Finds the forum titled Santé in the loaded list, or returns null. The result is meaningful
     * only after launchForumsRequest has run.
     */
    private Forum sante() {
        for (Forum forum : fm.getListForums()) if (forum.getTitre().equals("Santé")) return forum;
        return null;
    }

    /** Santé > Nutrition > Régimes > titre, comme l'utilisateur y va */
    private Sujet ouvrir(String titre) {
        // Forums, categories, sub-categories, then topics: each level is read from the object the
        // previous request filled, so this order cannot change.
        ApiStandIn.attendre(fm::launchForumsRequest, NOTIF_END_REQUEST_FORUMS);
        Forum sante = sante();
        Intent categories = ApiStandIn.attendre(() -> fm.launchCategoriesRequest(sante), NOTIF_END_REQUEST_CATEGORIES);
        assertNotNull(categories.getSerializableExtra(KEY_RESULT_CATEGORIES));
        Categorie nutrition = sante.getListCategories().get(0);
        ApiStandIn.attendre(() -> fm.launchSousCategoriesRequest(nutrition), NOTIF_END_REQUEST_SOUS_CATEGORIES);
        SousCategorie regimes = nutrition.getListSousCategories().get(0);
        assertEquals("Régimes", regimes.getTitre());
        // The string "r" also ends the broadcast action and is the key under which the page is
        // stored, which is why it is read back with getListSujets("r", 1).
        ApiStandIn.attendre(() -> fm.launchSujetsRequest(regimes, "r", 1, "all"), NOTIF_END_REQUEST_SUJETS + "r");
        for (Sujet sujet : regimes.getListSujets("r", 1)) {
            if (sujet.getTitre().equals(titre)) return sujet;
        }
        return null;
    }

    @Test
    public void navigationPuisCacheHorsLigne() {
        Sujet sujet = ouvrir("Régime sans sel");
        // The topic's parent links lead back to the very Forum instance that sante finds.
        assertSame(sante(), sujet.getParentSousCategorie().getParentCategorie().getParentForum());
        ApiStandIn.attendre(() -> fm.launchMessagesRequest(sujet, 1), NOTIF_END_REQUEST_MESSAGES_SUJET + "1");
        assertEquals("Qui a essayé le régime sans sel ?", sujet.getListMessages(1).first().getContenu());

        // hors ligne : chaque niveau se montre depuis le cache, et NOTIF_ERR_REQUEST
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ForumManager.erase();
        fm = ForumManager.getInstance(context);
        Forum sante = sante();
        assertNotNull(ApiStandIn.attendre(() -> fm.launchCategoriesRequest(sante), NOTIF_ERR_REQUEST));
        Categorie nutrition = sante.getListCategories().get(0);
        assertNotNull(ApiStandIn.attendre(() -> fm.launchSousCategoriesRequest(nutrition), NOTIF_ERR_REQUEST));
        SousCategorie regimes = nutrition.getListSousCategories().get(0);
        assertNotNull(ApiStandIn.attendre(() -> fm.launchSujetsRequest(regimes, "r", 1, "all"), NOTIF_ERR_REQUEST));
        // Index 1 of the cached page holds the topic opened above.
        Sujet enCache = regimes.getListSujets("r", 1).get(1);
        assertEquals("Régime sans sel", enCache.getTitre());
        assertNotNull(ApiStandIn.attendre(() -> fm.launchMessagesRequest(enCache, 1), NOTIF_ERR_REQUEST));
        // The cached message page has as many messages as the page loaded online.
        assertEquals(sujet.getListMessages(1).size(), enCache.getListMessages(1).size());
    }

    @Test
    public void drapeauxPagesEtRemiseAZero() {
        // While signed out, the flag request is answered with 401 and getDrapeaux stays null.
        ConnexionManager.getInstance(context).signOut();
        String fin = NOTIF_END_REQUEST_SUJETS_DRAPEAUX + "d";
        ApiStandIn.attendre(() -> fm.launchDrapeauxRequest(null, "d", 1, "favorite"), fin);
        assertNull(fm.getDrapeaux("favorite")); // 401 sans session

        ApiStandIn.connecter();
        // The same call twice appends the next page: 35 topics, then 38 once 3 more arrive. After
        // that the next-page href is empty, which marks the end.
        ApiStandIn.attendre(() -> fm.launchDrapeauxRequest(null, "d", 1, "favorite"), fin);
        assertEquals(35, fm.getDrapeaux("favorite").getSujets().size());
        ApiStandIn.attendre(() -> fm.launchDrapeauxRequest(null, "d", 1, "favorite"), fin);
        assertEquals(38, fm.getDrapeaux("favorite").getSujets().size());
        assertEquals("", fm.getDrapeaux("favorite").getNextPageHref());
        // un sujet des drapeaux, hors sous-catégorie, montre ses messages
        Sujet drapeau = fm.getDrapeaux("favorite").getSujets().stream().filter(s -> s.getId() == 10).findFirst().get();
        assertNotNull(ApiStandIn.attendre(() -> fm.launchMessagesRequest(drapeau, 1), NOTIF_END_REQUEST_MESSAGES_SUJET + "1"));
        assertFalse(drapeau.getListMessages(1).isEmpty());
        fm.resetDrapeaux("favorite");
        assertNull(fm.getDrapeaux("favorite"));
    }

    @Test
    public void favoriEtSignalement() throws Exception {
        ApiStandIn.connecter();
        Sujet sujet = ouvrir("Manger le soir");
        Forum sante = sante();
        // sans la page 1 des messages, pas de marque de lecture : erreur
        Intent erreur = ApiStandIn.attendre(() -> fm.executeFavoris(true, sujet), NOTIF_FAVORIS_OK, NOTIF_FAVORIS_ERR);
        assertEquals(NOTIF_FAVORIS_ERR, erreur.getAction());
        ApiStandIn.attendre(() -> fm.launchMessagesRequest(sujet, 1), NOTIF_END_REQUEST_MESSAGES_SUJET + "1");
        String fin = NOTIF_END_REQUEST_SUJETS_DRAPEAUX + "f";
        // The loop adds and then removes the favourite, checking the same page in both states, so
        // the topic ends as it started.
        for (boolean favori : new boolean[]{true, false}) {
            Intent ok = ApiStandIn.attendre(() -> fm.executeFavoris(favori, sujet), NOTIF_FAVORIS_OK, NOTIF_FAVORIS_ERR);
            assertEquals(NOTIF_FAVORIS_OK, ok.getAction());
            // page 2 des favoris du forum (30 par page) : les 8 plus anciens, + ce sujet s'il est favori
            ApiStandIn.attendre(() -> fm.launchDrapeauxRequest(sante, "f", 2, "favorite"), fin);
            assertEquals(favori ? 9 : 8, sante.getListSujets("f", 2).size());
        }

        MessageSujet message = sujet.getListMessages(1).first();
        Intent signale = ApiStandIn.attendre(() -> fm.notifyBadPost(message, "Hors sujet"), NOTIF_SIGNALER_OK, NOTIF_SIGNALER_ERR);
        assertEquals(NOTIF_SIGNALER_OK, signale.getAction());
        // A message built with an id the server does not know gets NOTIF_SIGNALER_ERR.
        MessageSujet inconnu = new MessageSujet(sujet, new JSONObject().put("id", 999999));
        Intent refus = ApiStandIn.attendre(() -> fm.notifyBadPost(inconnu, "?"), NOTIF_SIGNALER_OK, NOTIF_SIGNALER_ERR);
        assertEquals(NOTIF_SIGNALER_ERR, refus.getAction());
    }

    @Test
    public void smileysPuisCacheHorsLigne() {
        assertNotNull(ApiStandIn.attendre(fm::launchSmiliesRequest, NOTIF_SMILIES_OK));
        assertEquals(":)", fm.getListSmilies().get(0).getCode());

        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ForumManager.erase();
        fm = ForumManager.getInstance(context);
        // Offline, the request ends in NOTIF_SMILIES_ERR, but the list is still filled from cache
        // with three entries.
        assertNotNull(ApiStandIn.attendre(fm::launchSmiliesRequest, NOTIF_SMILIES_ERR));
        assertEquals(3, fm.getListSmilies().size());
    }

    @Test
    public void rechercheDeSujets() {
        ConnexionManager cm = ConnexionManager.getInstance(context);
        // The extras echo the searched text and give maxPage, which is -1 when the results fit on
        // one page.
        Intent partout = ApiStandIn.attendre(() -> cm.searchTopics("sans sel", 1, null, true), NOTIF_TOPIC_RECHERCHE_OK);
        assertEquals("sans sel", partout.getStringExtra("text"));
        assertEquals(2, cm.getSearchResult().size());
        assertEquals(-1, partout.getIntExtra("maxPage", 0)); // une seule page
        // 38 résultats, 25 par page : 2 pages
        assertEquals(2, ApiStandIn.attendre(() -> cm.searchTopics("question", 1, null, true), NOTIF_TOPIC_RECHERCHE_OK).getIntExtra("maxPage", 0));
        // Passing "2" as the third argument narrows the same search down to one result.
        ApiStandIn.attendre(() -> cm.searchTopics("sans sel", 1, "2", true), NOTIF_TOPIC_RECHERCHE_OK);
        assertEquals(1, cm.getSearchResult().size());
        assertEquals("Pain sans sel", cm.getSearchResult().get(0).getTitre());
    }
}
