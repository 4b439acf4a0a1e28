package com.ldf;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.utils.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import forumapi.ForumApiServer;

/**
 * Tests against the forum API stand-in (stubs/forumapi): one server per JVM on a free port, whose
 * roots go to the system properties clubdocti.ws and clubdocti.ws.club before Config is loaded.
 */
public final class ApiStandIn {
    /** Seeded member with a known password (stubs/forumapi/donnees.json). */
    public static final String PSEUDO = "Alice";
    public static final String MOT_DE_PASSE = "alice-secret";
    private static final String CLE = "forumapi.serveur";

    /**
     * Starts the stand-in once per JVM (sandboxes included); call before anything reads Config.
     * The hosts the app names (versions, applications) reach it through the HTTP proxy settings.
     */
    public static synchronized void demarrer() {
        // Kept in the system properties, which all Robolectric sandboxes share, rather than in a
        // static field that each sandbox would load anew.
        if (System.getProperties().get(CLE) == null) {
            try {
                ForumApiServer serveur = new ForumApiServer().start(0);
                String base = "http://localhost:" + serveur.getPort() + "/";
                System.setProperty("clubdocti.ws", base + "forums-ws/");
                System.setProperty("clubdocti.ws.club", base + "club-ws/");
                System.getProperties().put(CLE, serveur);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, because a test may clear these properties after it runs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("clubdocti.ws").replaceAll(".*:(\\d+)/.*", "$1"));
    }

    /** Runs pendant while the server is down (connections refused), then restarts it on its port. */
    public static <T> T sansServeur(Callable<T> pendant) throws Exception {
        Object serveur = System.getProperties().get(CLE);
        // Reached by reflection: the stored server may come from another sandbox's class loader,
        // where a cast to ForumApiServer fails.
        int port = (Integer) serveur.getClass().getMethod("getPort").invoke(serveur);
        serveur.getClass().getMethod("stop").invoke(serveur);
        try {
            return pendant.call();
        } finally {
            // Restarts on the same port, because Config already holds the roots built from it.
            serveur.getClass().getMethod("start", int.class).invoke(serveur, port);
        }
    }

    /** The server answers nothing while pendant runs (its requests wait), e.g. to see an upload in progress. */
    public static void retenir(Runnable pendant) {
        // Holds the monitor of the stored server object itself.
        synchronized (System.getProperties().get(CLE)) {
            pendant.run();
        }
    }

    /** Idles the main looper until condition holds (10 s at most); returns it. */
    public static boolean attendreQue(BooleanSupplier condition) {
        long fin = System.currentTimeMillis() + 10000;
        try {
            while (!condition.getAsBoolean() && System.currentTimeMillis() < fin) {
                // Idling delivers what background work posted to the main thread.
                shadowOf(Looper.getMainLooper()).idle();
                // Leaves the request threads time to run.
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Checked once more, so the result is right even after the deadline or an interrupt.
        return condition.getAsBoolean();
    }

    /**
     * Waits for the requests still running, then delivers their results: a test that ends on a screen
     * still loading calls it, so that no result reaches the next test's sandbox.
     */
    public static void finirTaches() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // An active count of 0 and an empty queue mean nothing is left running or waiting.
        attendreQue(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Delivers the results the last tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Listens for the actions, runs declencheur, then waits for one of them; that intent, or null. */
    public static Intent attendre(Runnable declencheur, String... actions) {
        Context context = RuntimeEnvironment.getApplication();
        final Intent[] recu = new Intent[1];
        IntentFilter filtre = new IntentFilter();
        for (String action : actions) filtre.addAction(action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the first matching intent is kept.
                if (recu[0] == null) recu[0] = intent;
            }
        };
        // Registered before declencheur runs, so a broadcast sent during the run is not missed.
        context.registerReceiver(receiver, filtre);
        try {
            declencheur.run();
            attendreQue(() -> recu[0] != null);
        } finally {
            context.unregisterReceiver(receiver);
        }
        return recu[0];
    }

    /** Signs in through ConnexionManager as the login screen does; the user, or null when refused. */
    public static User connecter(String pseudo, String motDePasse) {
        ConnexionManager manager = ConnexionManager.getInstance(RuntimeEnvironment.getApplication());
        // Hashed the same way as on the login screen before it is sent.
        String hash = Utils.getHash(motDePasse.getBytes(), Config.HASH_TYPE);
        Intent recu = attendre(() -> manager.signIn(new User(pseudo, hash)),
                ConnexionManager.NOTIF_CONNEXION, ConnexionManager.NOTIF_ERROR_CONNEXION);
        // A timeout with no broadcast also yields null.
        return recu != null && ConnexionManager.NOTIF_CONNEXION.equals(recu.getAction()) ? ConnexionManager.getUser() : null;
    }

    public static User connecter() {
        return connecter(PSEUDO, MOT_DE_PASSE);
    }

    /** Santé > Sommeil > Insomnie, chargés par ForumManager comme on y va depuis les forums */
    public static SousCategorie insomnie(ForumManager fm) {
        attendre(fm::launchForumsRequest, ForumManager.NOTIF_END_REQUEST_FORUMS);
        Forum sante = fm.getListForums().iterator().next();
        attendre(() -> fm.launchCategoriesRequest(sante), ForumManager.NOTIF_END_REQUEST_CATEGORIES);
        // The second category and first subcategory are positions fixed by the seeded data.
        Categorie sommeil = sante.getListCategories().get(1);
        attendre(() -> fm.launchSousCategoriesRequest(sommeil), ForumManager.NOTIF_END_REQUEST_SOUS_CATEGORIES);
        return sommeil.getListSousCategories().get(0);
    }
}
