/*
 * Starts Main and selects navigation drawer items directly through onNavigationItemSelected,
 * checking the fragment, dialog or started intent each item produces. setUp clears the activities
 * already started, so the welcome screen started on first launch is not mistaken for an item's
 * intent. drawer() returns the next started activity, which stays null for items that only swap
 * fragments or show a dialog. acceptProOffer expects the latest dialog to be the pro offer and
 * follows its positive button to the store intent.
 */
package com.misabex.speedreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import layout.Books;
import layout.Text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's items and the pro version's offers.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Main main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        Ui.idle();
        shadowOf(main).clearNextStartedActivities();
    }

    private Intent drawer(int id) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
        Ui.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private String sharedText(Intent chooser) {
        // Share and send start a chooser that wraps the real intent in EXTRA_INTENT, so the text
        // is read from that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void acceptProOffer() {
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.get_pro_version),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("market://details?id=com.example.speedreaderpro",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerItemsSwitchScreensAndStartTheirPages() {
        drawer(R.id.books_item);
        // Each screen item replaces the fragment held in the main_context container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_context) instanceof Books);
        drawer(R.id.current_book_item);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_context) instanceof Text);
        assertEquals("RSVP method", main.getTitle().toString());

        drawer(R.id.rate_this_app);
        assertEquals(main.getString(R.string.how_you_rate_this_app),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(sharedText(drawer(R.id.nav_share)).endsWith(Main.StringVars.SPEED_READER_LINK));
        assertTrue(sharedText(drawer(R.id.nav_send)).contains("60 words per minute"));
        assertEquals("market://details?id=com.example.speedreaderpro", drawer(R.id.buy_pro_version).getDataString());
        assertEquals("http://www.terms.example/terms/speedreader.html", drawer(R.id.pp).getDataString());

        // The intent the item started is handed to Robolectric, so AboutProVersion starts with
        // exactly what the app sent.
        Intent about = drawer(R.id.pro_version_advantages);
        AboutProVersion page = Robolectric.buildActivity(AboutProVersion.class, about).setup().get();
        assertEquals(main.getString(R.string.pro_version_advantages), page.getTitle().toString());
        // Pressing the home (up) button must finish the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theProVersionIsOfferedFromTheMenuAndTheListButton() {
        drawer(R.id.books_item);
        // On the books screen, the toolbar's download action and the third floating menu item both
        // show the pro offer instead of downloading.
        shadowOf(main).clickMenuItem(R.id.action_download_book);
        acceptProOffer();
        main.findViewById(R.id.material_design_floating_action_menu_item3).performClick();
        Ui.idle();
        acceptProOffer();
    }
}
