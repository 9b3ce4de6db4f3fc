/*
 * Helpers shared by the tests for running queued main-looper work, polling until a condition
 * holds, and reading the reader's split word and counting words.
 */
package com.misabex.speedreader;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests read off the screen, and waiting for the app's own threads.
 */
public final class Ui {

    private Ui() {
    }

    public static void idle() {
        // Runs only the tasks already queued on the main looper; work on other threads is not
        // waited for, which is what waitUntil adds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for worker threads and timers; fails after
     * ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the looper on every round, so callbacks posted by other threads run before the
            // condition is checked.
            idle();
            if (condition.call()) {
                return;
            }
            // The condition is still checked once after the deadline passes, before the test fails
            // with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives other threads time to finish and post their results.
            Thread.sleep(20);
        }
    }

    /**
     * The word the reader shows: left part, centre letter and right part.
     */
    public static String word(Activity activity) {
        return text(activity, R.id.left_part) + text(activity, R.id.center_letter)
                + text(activity, R.id.right_part);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int words(String text) {
        // Trimming first keeps leading whitespace from giving an empty first word: "  a b " counts
        // 2. An empty or blank string still counts 1.
        return text.trim().split("\\s+").length;
    }
}
