// Stand-in for the push service's instance id: it makes a random token once and keeps it in this
// device's preferences ("firebase_iid"); before a service hands it a context, only in memory.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String TOKEN_KEY = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private SharedPreferences preferences;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    synchronized void keepOn(Context context) {
        preferences = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        token = null;
    }

    public synchronized String getToken() {
        if (token == null && preferences != null) {
            token = preferences.getString(TOKEN_KEY, null);
        }
        // A token is made on the spot, so this never returns null, unlike the real getToken, which
        // gives null until a token is ready.
        if (token == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            if (preferences != null) {
                preferences.edit().putString(TOKEN_KEY, token).apply();
            }
        }
        return token;
    }
}
