/*
 * Shows a static layout with a title and an Up arrow. It keeps no state, and Up closes the screen
 * by finishing it rather than by starting another activity.
 */
package com.misabex.speedreader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Lists what is kept for the pro version. Up returns to Main.
 */
public class AboutProVersion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_pro_version);
        setTitle(R.string.pro_version_advantages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the Up press as handled.
        finish();
        return true;
    }
}
