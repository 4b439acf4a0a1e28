package com.ldf.clubandroid.connect;

import com.ldf.forummodule.dao.User;

/**
 * Rappel d'un connecteur : le membre obtenu du réseau social, ou l'erreur
 */
public interface LoginCallBackInterface {

    /**
     * Receives the member built from the social network's answer.
     */
    void onCompleted(User user);

    void onError(String message);
}
