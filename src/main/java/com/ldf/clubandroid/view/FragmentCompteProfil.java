/*
 * Fills the profile tab for the member named by pseudo: charger attaches the button listener and
 * asks UserManager for the user's details, and recevoir fills avatar, display name, post count and
 * friendship status from the cached User once NOTIF_USER_OK arrives, or shows an error text. One
 * button serves two roles chosen by isMasterUser: sign-out on the connected member's own profile,
 * a friend request on anyone else's.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

/**
 * Onglet profil du compte : pseudo, avatar, nombre de messages ; demande d'ami pour un autre
 * membre, déconnexion pour le membre connecté
 */
public class FragmentCompteProfil extends FragmentCompteOnglet {

    public FragmentCompteProfil() {
        super(R.string.compteProfil, R.string.compteMonProfil);
    }

    /**
     * Same listener for both roles; it reads isMasterUser at tap time.
     */
    private View.OnClickListener onBoutonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isMasterUser) {
                ConnexionManager.getInstance(getActivity()).signOut();
            } else {
                // Disabled so the request is sent once; only a later successful recevoir turns it
                // back on.
                v.setEnabled(false);
                // The request body sets is_friend to true for the cached User of this pseudo.
                UserManager.getInstance(getActivity()).setFriend(UserManager.getInstance(getActivity()).getUser(pseudo), "{\"is_friend\": true}");
            }
        }
    };

    @Override
    protected String[] actions() {
        return new String[]{UserManager.NOTIF_USER_OK, UserManager.NOTIF_USER_ERR};
    }

    @Override
    protected void charger() {
        getView().findViewById(R.id.profil_bouton).setOnClickListener(onBoutonClick);
        UserManager.getInstance(getActivity()).getUserInfos(pseudo);
    }

    @Override
    protected void recevoir(Intent intent) {
        View vue = getView();
        TextView statut = (TextView) vue.findViewById(R.id.profil_statut);
        // On error only the status text changes; avatar, name, count and button keep their
        // previous state.
        if (!UserManager.NOTIF_USER_OK.equals(intent.getAction())) {
            statut.setText(R.string.profilErreur);
            return;
        }
        User user = UserManager.getInstance(getActivity()).getUser(pseudo);
        ((AvatarView) vue.findViewById(R.id.profil_avatar)).setAvatar(user.getAvatar());
        ((TextView) vue.findViewById(R.id.profil_pseudo)).setText(user.getPseudoDisplay());
        ((TextView) vue.findViewById(R.id.profil_posts)).setText(getString(R.string.profilPosts, user.getNbPost()));
        // Sans membre connecté, le serveur ne dit pas le lien d'amitié : pas de bouton
        String lien = user.getFriendStatus() == null ? "" : user.getFriendStatus();
        // "friend", "invited" and "to_validate" each map to a text; any other value, including
        // "none" and the empty string from a null status, gives 0 and an empty status line.
        int texte = lien.equals("friend") ? R.string.profilAmi : lien.equals("invited") ? R.string.profilInvite
                : lien.equals("to_validate") ? R.string.profilAValider : 0;
        statut.setText(texte == 0 ? "" : getString(texte));
        Button bouton = (Button) vue.findViewById(R.id.profil_bouton);
        bouton.setText(isMasterUser ? R.string.profilDeconnexion : R.string.profilAjouter);
        bouton.setEnabled(true);
        // Example: status "invited" shows the invited text and hides the button; "to_validate"
        // shows both its text and the add button; a null status hides the button unless this is
        // the connected member.
        bouton.setVisibility(isMasterUser || lien.equals("none") || lien.equals("to_validate") ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_compte_profil, container, false);
    }
}
