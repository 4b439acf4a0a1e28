// Stands in for the ad partner's user tracking (Amazon), a service not rebuilt here: records
// each call it is given and sends nothing.
package com.ldf.forummodule.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmazonManager {

    private static final List<String> envois = new ArrayList<>();

    public static synchronized void sendUserTracking(String forumOrCpId, String idForumOrCp, String typePage, String contentAction,
            int visitCount, int userProfileId, String pseudo, String encryptedEmail, String securityToken) {
        envois.add(Arrays.asList(forumOrCpId, idForumOrCp, typePage, contentAction, visitCount, userProfileId, pseudo, encryptedEmail,
                securityToken).toString());
    }

    public static synchronized List<String> getEnvois() {
        return new ArrayList<>(envois);
    }
}
