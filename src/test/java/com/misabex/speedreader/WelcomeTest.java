/*
 * Checks the first-start flow: the first Main start launches WelcomeActivity, whose four pages
 * show their heading and background colour in order and move on with button1, and the fourth press
 * finishes the activity. A second Main built in the same test starts nothing, so whatever the
 * first run stored keeps later starts from showing the welcome again.
 */
package com.misabex.speedreader;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void theFirstStartShowsTheFourPagesInOrderAndLaterStartsNone() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The intent Main started is passed to Robolectric to build the welcome activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup().get();

        int[] headings = {R.string.screen_first_head, R.string.screen_second_head,
                R.string.screen_third_head, R.string.screen_four_head};
        int[] colours = {R.color.first, R.color.second, R.color.third, R.color.four};
        for (int i = 0; i < headings.length; i++) {
            // Checked before each press, so only the fourth press may finish the activity.
            assertFalse(welcome.isFinishing());
            assertEquals(welcome.getString(headings[i]),
                    ((TextView) welcome.findViewById(android.R.id.title)).getText().toString());
            // The page is the first child of the content view, and its background must be a
            // ColorDrawable.
            View page = ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(welcome.getResources().getColor(colours[i]), ((ColorDrawable) page.getBackground()).getColor());
            welcome.findViewById(android.R.id.button1).performClick();
        }
        assertTrue(welcome.isFinishing());

        Main second = Robolectric.buildActivity(Main.class).setup().get();
        // Null means the second start launched no activity at all.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
