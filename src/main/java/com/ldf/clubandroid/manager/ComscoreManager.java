package com.ldf.clubandroid.manager;

import android.content.Context;

import com.comscore.PublisherConfiguration;

/**
 * Both publisher entry points have empty bodies, so calling them changes no state and the field
 * below is never assigned.
 */
public class ComscoreManager {

    private static PublisherConfiguration mPublisherConfig ;

    public static void startPublisher(Context context) {
    }

    public static void initiatePublisher() {
    }
}
