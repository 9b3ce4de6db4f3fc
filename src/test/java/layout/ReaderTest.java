/*
 * Drives Main on its default book through buttons, menu items, drawer items and the seek bar, then
 * checks the shown word parts, the "n / total" counter, the bar, and the toasts, dialogs and
 * intents the reader starts. Word-by-word tests call tick, which runs one WordScheduler step on
 * the test thread, so they never wait on a timer; only the play test waits for real time. words is
 * the default book split on whitespace, so words[i] is the word shown at index i. Building a new
 * Main through start after destroying the old one checks what outlives the activity.
 */
package layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misabex.speedreader.Main;
import com.misabex.speedreader.PreferencesActivity;
import com.misabex.speedreader.R;
import com.misabex.speedreader.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader (layout.Text) inside Main, on the default book "RSVP method".
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private ActivityController<Main> controller;
    private Main main;
    private String[] words;

    @Before
    public void setUp() {
        start();
        // trim keeps leading whitespace from producing an empty first element, which would shift
        // every index by one.
        words = main.getString(R.string.default_book_text).trim().split("\\s+");
    }

    private void start() {
        // setup runs create, start and resume, so the book is loaded and shown before any assert;
        // tests also call this to build a fresh Main after destroying the old one.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        Ui.idle();
    }

    private Text reader() {
        // The cast assumes the reader fragment, and not some other fragment, fills main_context.
        return (Text) main.getSupportFragmentManager().findFragmentById(R.id.main_context);
    }

    /** One tick of the reader's timer, run here instead of on the timer thread. */
    private void tick() {
        // Creates an inner-class instance bound to the current fragment; calling run directly
        // performs one step without the timer.
        reader().new WordScheduler().run();
        Ui.idle();
    }

    private String position() {
        return Ui.text(main, R.id.text_progress);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Ui.idle();
    }

    private void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        Ui.idle();
    }

    private void drawer(int id) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        // Calls the selection listener directly instead of opening the drawer.
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
        Ui.idle();
    }

    private void finishText() {
        // Jumping to the last word and ticking once runs past the end, which is what counts as
        // finishing a text.
        menu(R.id.action_move_to_end);
        tick();
    }

    @Test
    public void playShowsOneWordPerTickAtTheSetSpeedAndPauseStops() throws Exception {
        assertEquals("R", Ui.text(main, R.id.left_part));
        assertEquals("S", Ui.text(main, R.id.center_letter));
        assertEquals("VP", Ui.text(main, R.id.right_part));
        // 14 steps of 10 from the default 60 give 200.
        for (int i = 0; i < 14; i++) {
            click(R.id.speed_plus_button);
        }
        assertEquals("200", Ui.text(main, R.id.textView3));

        long started = System.currentTimeMillis();
        click(R.id.start_pause_button);
        ImageButton button = (ImageButton) main.findViewById(R.id.start_pause_button);
        assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        Ui.waitUntil(() -> position().startsWith("3 / "));
        // At 200 words a minute each word stays 60000 / 200 = 300 ms; going from "1 / " to "3 / "
        // takes two steps, so at least 600 ms.
        assertTrue(System.currentTimeMillis() - started >= 2 * 300);
        assertEquals(words[2], Ui.word(main));
        // The bar reads 3, the counter's number, while words[2] is shown.
        assertEquals(3, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());

        click(R.id.start_pause_button);
        assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The first wait lets a step already under way finish; no change over the next 700 ms,
        // more than two 300 ms steps, shows that playing stopped.
        Thread.sleep(100);
        Ui.idle();
        String paused = position();
        Thread.sleep(700);
        Ui.idle();
        assertEquals(paused, position());
    }

    @Test
    public void ticksShowEveryWordInTurnAndDraggingTheSeekBarMovesTheText() {
        for (int i = 1; i < 4; i++) {
            tick();
            assertEquals(words[i], Ui.word(main));
            // The counter is one-based: words[i] shows as "i+1 / total".
            assertEquals((i + 1) + " / " + words.length, position());
        }
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBar);
        // Plays a drag by hand: the reader jumps when tracking stops, here to words[10], and the
        // next tick carries on from there.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(10);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(words[10], Ui.word(main));
        tick();
        assertEquals(words[11], Ui.word(main));
    }

    @Test
    public void theEndOfTheTextShowsAToastAndGoesBackToTheStart() {
        menu(R.id.action_move_to_end);
        assertEquals(words[words.length - 1], Ui.word(main));
        // The bar's top value is words.length - 1, the index of the last word.
        assertEquals(words.length - 1, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());
        tick();
        // One tick past the last word shows the end_of_text toast.
        assertEquals(main.getString(R.string.end_of_text), ShadowToast.getTextOfLatestToast());
        // Start/pause after the end goes back to words[0] with the bar at 0; the following press
        // toggles it back.
        menu(R.id.action_start_pause);
        assertEquals(words[0], Ui.word(main));
        assertEquals(0, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());
        menu(R.id.action_start_pause);
        menu(R.id.action_move_to_end);
        // Move to start returns to words[0], and ticking carries on from there.
        menu(R.id.action_move_to_start);
        assertEquals(words[0], Ui.word(main));
        tick();
        assertEquals(words[1], Ui.word(main));
    }

    @Test
    public void speedStepsByTenWithinItsBoundsIsKeptAndPlusAt200OffersThePro() {
        assertEquals("60", Ui.text(main, R.id.textView3));
        // Each press moves 10; ten more presses from 50 would pass zero, yet the speed stops at
        // 10, the floor.
        click(R.id.speed_minus_button);
        assertEquals("50", Ui.text(main, R.id.textView3));
        for (int i = 0; i < 10; i++) {
            click(R.id.speed_minus_button);
        }
        assertEquals("10", Ui.text(main, R.id.textView3));
        // 25 presses from 10 would reach 260; the speed stops at 200, the top, and is stored as
        // "text_speed" in the default preferences.
        for (int i = 0; i < 25; i++) {
            click(R.id.speed_plus_button);
        }
        assertEquals("200", Ui.text(main, R.id.textView3));
        assertEquals(200, PreferenceManager.getDefaultSharedPreferences(main).getInt("text_speed", 0));
        // Pressing plus at 200 brings up an offer whose positive button opens another app's store
        // page.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("market://details?id=com.example.speedreaderpro",
                shadowOf(main).getNextStartedActivity().getDataString());

        controller.pause().stop().destroy();
        // A fresh Main reads the stored speed back.
        start();
        assertEquals("200", Ui.text(main, R.id.textView3));
    }

    @Test
    public void menuStartsAndPausesAndOpensSettings() {
        menu(R.id.action_start_pause);
        ImageButton button = (ImageButton) main.findViewById(R.id.start_pause_button);
        assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        menu(R.id.action_start_pause);
        assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
        menu(R.id.action_settings);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookThatCantBeLoadedShowsTheErrorAndTheMenuDoesNotPlay() {
        // Deleting the default book's file, then leaving that book and coming back through the
        // drawer, makes the reader load it again and fail.
        new File(main.getFilesDir(), "RSVP method.txt").delete();
        drawer(R.id.books_item);
        drawer(R.id.current_book_item);
        assertEquals(main.getString(R.string.file_load_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // reset clears the last toast, so the error seen next is new: play from the menu with no
        // loaded book shows the error instead of starting.
        menu(R.id.action_start_pause);
        assertEquals(main.getString(R.string.file_load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookReopensOnTheWordItStoppedOn() {
        // Five ticks leave words[5] on screen; destroying Main and building a new one reopens on
        // that word with the counter at 6.
        for (int i = 0; i < 5; i++) {
            tick();
        }
        assertEquals(words[5], Ui.word(main));
        controller.pause().stop().destroy();
        start();
        assertEquals(words[5], Ui.word(main));
        assertEquals("6 / " + words.length, position());
        tick();
        assertEquals(words[6], Ui.word(main));
    }

    @Test
    public void everySecondFinishedTextAsksToRateUntilNoThanks() {
        int shown = ShadowDialog.getShownDialogs().size();
        // The first finished text asks nothing, and the second shows the like_this_app prompt.
        finishText();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        finishText();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.like_this_app), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        // The neutral answer keeps the prompt on, so two more finishes bring up a new dialog.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        finishText();
        finishText();
        assertTrue(ShadowDialog.getLatestDialog() != prompt);
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer ends the prompts: four more finishes, which would otherwise have
        // brought up two, show none.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 4; i++) {
            finishText();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aGoodRatingOpensTheStoreAndABadOneAnEmail() {
        // Two finishes bring up the prompt; its positive answer opens a second dialog that asks
        // for a rating.
        finishText();
        finishText();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        // A positive rating opens this app's store page.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("market://details?id=com.misabex.speedreader",
                shadowOf(main).getNextStartedActivity().getDataString());
        // A negative rating starts a chooser; the mail intent it carries is its EXTRA_INTENT,
        // addressed to the support mailbox.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@fastreader.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void settingsApplyOnReturnAndPlayThenShowsEveryWordInTurn() throws Exception {
        menu(R.id.action_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Main is paused as it would be when leaving for settings, and the settings activity is
        // built from the very intent Main started.
        controller.pause();
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, settings)
                .setup().get();
        ((TextView) preferences.findViewById(R.id.night_mode_check)).performClick();
        ((SeekBar) preferences.findViewById(R.id.text_size_seek)).setProgress(20);
        ((TextView) preferences.findViewById(R.id.start_stop_check)).performClick();
        // Main applies the settings when it resumes after the settings activity finishes.
        preferences.finish();
        controller.resume();
        Ui.idle();

        assertEquals(0xff000000, ((ColorDrawable) reader().getView().getBackground()).getColor());
        TextView left = (TextView) main.findViewById(R.id.left_part);
        // Text size progress 20 comes out as 30 sp, compared in pixels through scaledDensity.
        assertEquals(30 * main.getResources().getDisplayMetrics().scaledDensity, left.getTextSize(), 0.01);
        // performClick returns false because, once start_stop_check is toggled, the text area has
        // no click listener.
        assertFalse(main.findViewById(R.id.linear_with_text).performClick());

        assertEquals(words[0], Ui.word(main));
        menu(R.id.action_start_pause);
        // Playing from the menu then moves one word per step: the counter's first change is to 2,
        // with words[1] shown.
        Ui.waitUntil(() -> !position().startsWith("1 / "));
        assertEquals("2 / " + words.length, position());
        assertEquals(words[1], Ui.word(main));
        menu(R.id.action_start_pause);
    }
}
