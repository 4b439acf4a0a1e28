/*
 * Base for the tabs of FragmentCompte. On view creation it copies the pseudo and connected-user
 * flag from the parent, registers a receiver for the actions the subclass lists, and then calls
 * charger; the receiver forwards each broadcast to recevoir and is unregistered when the view is
 * destroyed. Subclasses fill the inflated list and end the loading state through etat.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.master.CustomApp;

/**
 * Onglet de FragmentCompte : le pseudo et le membre connecté viennent du compte parent ; il écoute
 * ses actions tant que sa vue existe. La vue par défaut est une liste, son chargement et son message
 */
public abstract class FragmentCompteOnglet extends FragmentTitled {

    protected String pseudo;
    protected boolean isMasterUser;
    private int titre;
    private int titreMaster;

    /**
     * The guard below drops broadcasts reaching a tab whose view or activity is gone, since
     * recevoir works on both.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() == null || getActivity() == null)
                return;
            recevoir(intent);
        }
    };

    /**
     * titre backs getTitle and titreMaster backs getMasterUserTitle; both are string resource ids.
     */
    protected FragmentCompteOnglet(int titre, int titreMaster) {
        this.titre = titre;
        this.titreMaster = titreMaster;
    }

    protected abstract String[] actions();

    protected abstract void recevoir(Intent intent);

    // premier chargement, la vue prête
    protected abstract void charger();

    /**
     * Reads the view, so it works only from charger onward, while the view exists.
     */
    protected ListView getListe() {
        return (ListView) getView().findViewById(R.id.compte_liste);
    }

    /**
     * Fin du chargement : le message donné, ou aucun (0)
     */
    protected void etat(int message) {
        // The loader is hidden in every case; 0 also hides the message, any other id shows that
        // string.
        getView().findViewById(R.id.loader).setVisibility(View.GONE);
        TextView texte = (TextView) getView().findViewById(R.id.textErreur);
        texte.setVisibility(message == 0 ? View.GONE : View.VISIBLE);
        if (message != 0)
            texte.setText(message);
    }

    @Override
    public String getTitle() {
        return CustomApp.getInstance().getString(titre);
    }

    @Override
    public String getMasterUserTitle() {
        return CustomApp.getInstance().getString(titreMaster);
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_compte_liste, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent must be a FragmentCompte, or the cast throws.
        FragmentCompte compte = (FragmentCompte) getParentFragment();
        pseudo = compte.getPseudo();
        isMasterUser = compte.isMasterUser();

        IntentFilter filtre = new IntentFilter();
        for (String action : actions())
            filtre.addAction(action);
        // Registered before charger so replies to its first requests are delivered.
        getActivity().registerReceiver(broadcastReceiver, filtre);
        charger();
    }

    @Override
    public void onDestroyView() {
        // The receiver was registered on the activity, so it is unregistered there; the catch
        // covers a receiver that was never registered.
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }
}
