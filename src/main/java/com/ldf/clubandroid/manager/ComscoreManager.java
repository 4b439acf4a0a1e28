/*
 * Registers a publisher configuration with the Analytics library and starts it; initiatePublisher
 * must run before startPublisher so the stored configuration exists when it is added as a client.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.ldf.conf.Constant;

public class ComscoreManager {

    private static PublisherConfiguration mPublisherConfig ;

    public static void startPublisher(Context context) {
        Analytics.getConfiguration().addClient(mPublisherConfig);
        Analytics.start(context);
    }

    public static void initiatePublisher() {
        mPublisherConfig = new PublisherConfiguration.Builder().publisherId(Constant.COMSCORE_PUBLISHER_ID).build();
    }
}
