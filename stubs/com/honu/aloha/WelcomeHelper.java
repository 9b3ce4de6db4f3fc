// Stand-in for the welcome-screen library com.honu.aloha, which no registry serves: the welcome
// pages are required until they have been finished once, as kept in the "aloha_welcome"
// preferences.
package com.honu.aloha;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomeHelper {

    private static final String DONE_KEY = "welcome_done";

    public static boolean isWelcomeRequired(Context context) {
        return !preferences(context).getBoolean(DONE_KEY, false);
    }

    static void setWelcomeDone(Context context) {
        preferences(context).edit().putBoolean(DONE_KEY, true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("aloha_welcome", Context.MODE_PRIVATE);
    }
}
