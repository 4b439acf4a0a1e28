// Remplaçant de la connexion par Google (Google Sign-In) : le service n'est pas disponible ici ;
// ce connecteur suit le cycle de vie de l'écran mais n'aboutit jamais à une connexion.
package com.ldf.clubandroid.connect;

public class GoogleConnect extends GenericConnect {

    @Override
    public void sendToApiDone() {
        // Aucune connexion de ce connecteur n'attend l'API
    }
}
