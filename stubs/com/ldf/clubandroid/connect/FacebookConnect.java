// Remplaçant de la connexion par Facebook (Facebook Login) : le service n'est pas disponible ici ;
// ce connecteur suit le cycle de vie de l'écran mais n'aboutit jamais à une connexion.
package com.ldf.clubandroid.connect;

public class FacebookConnect extends GenericConnect {

    @Override
    public void sendToApiDone() {
        // Aucune connexion de ce connecteur n'attend l'API
    }
}
