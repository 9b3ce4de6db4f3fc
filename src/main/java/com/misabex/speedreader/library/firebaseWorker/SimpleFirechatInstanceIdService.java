/*
 * Whenever Firebase reports a refreshed instance ID token, resubscribes this app instance to the
 * chat_engage messaging topic, so topic messages keep arriving under the new token.
 */
package com.misabex.speedreader.library.firebaseWorker;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class SimpleFirechatInstanceIdService extends FirebaseInstanceIdService {

    private static final String CHAT_ENGAGE_TOPIC = "chat_engage";

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        FirebaseMessaging.getInstance().subscribeToTopic(CHAT_ENGAGE_TOPIC);
    }
}
