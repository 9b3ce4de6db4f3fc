/*
 * Resolves the launcher activity from the manifest the way the system does, starts it with the
 * launcher intent, prints what the first screen shows and then checks it. The expected values tie
 * that screen to the default book: its first word, a position of one out of that book's word
 * count, and its stored file. The activity started on top of a first launch must be
 * WelcomeActivity, and the ad view must be gone.
 */
package com.misabex.speedreader;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, through the manifest's launcher intent, and prints its first
 * screen. The README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheReaderOnTheFirstDefaultBook() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity matching the launcher intent; fails if the manifest has none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Main main = (Main) Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Main.class), launcher).setup().get();
        Ui.idle();

        String word = Ui.word(main);
        String position = ((TextView) main.findViewById(R.id.text_progress)).getText().toString();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Screen title: " + main.getTitle());
        System.out.println("Word on screen: " + word);
        System.out.println("Position: " + position);
        System.out.println("Started on top: " + next.getComponent().getClassName());

        assertEquals("RSVP method", main.getTitle().toString());
        assertEquals("RSVP", word);
        // The total is the default text's whitespace-separated word count, so a text such as "RSVP
        // is fast" would give "1 / 3".
        assertEquals("1 / " + Ui.words(main.getString(R.string.default_book_text)), position);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The default book is stored under this name in the files folder.
        assertTrue(new File(main.getFilesDir(), "To be or not to be.txt").isFile());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
