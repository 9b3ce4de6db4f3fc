/*
 * Drives the Main activity under Robolectric through its books list. setUp stores a book "Alpha"
 * with an author and a saved position, beside the two books already listed, then opens the list
 * from the drawer. Each test acts on the list, or on the CreateNewFile and FastBookOpen activities
 * it starts, which are built from the recorded intent. Each test then passes their result code
 * back to Main by hand. The file and the preferences must exist before the list is opened, so that
 * its first load shows them.
 */
package com.misabex.speedreader;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.misabex.speedreader.library.readWrite.ReadWriteFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import layout.Books;
import layout.Text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The books list (layout.Books) inside Main, with the books it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    private Main main;

    @Before
    public void setUp() throws Exception {
        // setup() takes Main through create, start and resume.
        main = Robolectric.buildActivity(Main.class).setup().get();
        Ui.idle();
        // Clears the activities started while Main came up, so fab and the null check after an
        // Edit see only what the test starts.
        shadowOf(main).clearNextStartedActivities();
        // Written before the list is opened from the drawer, so the list's first load already
        // includes Alpha.
        write("Alpha", "one two three four");
        // These keys must match the ones BookInfo builds from StringVars. commit writes at once,
        // so the values are there when the rows are built.
        main.getSharedPreferences("authors_info", Context.MODE_PRIVATE).edit().putString("author_Alpha", "Ann").commit();
        main.getSharedPreferences("fileCurrentPositions", Context.MODE_PRIVATE).edit().putInt("currentPosition_Alpha", 2).commit();
        drawer(R.id.books_item);
    }

    /**
     * Stores a book the way ReadAnyBook does, through ReadWriteFiles into the private files
     * directory.
     */
    private void write(String name, String text) throws Exception {
        ReadWriteFiles.write(main.openFileOutput(name + ".txt", Context.MODE_PRIVATE), text);
    }

    private void drawer(int id) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        // Goes through Main's own handler for a drawer item instead of tapping the drawer.
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
        Ui.idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.books_listView);
    }

    /**
     * A linear search of the adapter by BookInfo name, giving -1 when the book is not listed. Rows
     * follow the sorted names, so tests look positions up instead of assuming them.
     */
    private int indexOf(String name) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (((com.misabex.speedreader.library.textWorker.BookInfo) list().getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private View row(int index) {
        // With no view to reuse, getView builds a fresh row.
        return list().getAdapter().getView(index, null, list());
    }

    /** Long press on a row, then the context menu's item 1 (Edit) or 2 (Delete). */
    private void contextMenu(String name, int item) {
        int index = indexOf(name);
        // Builds a menu as a long press would, lets Main fill it, then selects an item by id. The
        // menu info's position and id are both index.
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(row(index), index, index));
        main.onContextItemSelected(menu.findItem(item));
        Ui.idle();
    }

    private ShadowActivity.IntentForResult fab(int id) {
        main.findViewById(id).performClick();
        Ui.idle();
        // Null when the click started no activity for result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private String title() {
        return main.getTitle().toString();
    }

    @Test
    public void listShowsEachBookWithAuthorAndPositionAndATapOpensIt() throws Exception {
        assertEquals(main.getString(R.string.books_title), title());
        // Alpha plus the two books present before setUp.
        assertEquals(3, list().getAdapter().getCount());
        final View row = row(indexOf("Alpha"));
        assertEquals("Ann", ((TextView) row.findViewById(R.id.book_author)).getText().toString());
        // The author shows at once, but the word count is filled in off the UI thread, so the test
        // waits. Saved position 2 of 4 words reads "3 / 4".
        Ui.waitUntil(() -> "3 / 4".equals(((TextView) row.findViewById(R.id.book_pages)).getText().toString()));
        // Passes Alpha's row as the view to reuse for another book. This checks that a recycled
        // row gets that book's count and not Alpha's.
        list().getAdapter().getView(indexOf("To be or not to be"), row, list());
        String toBe = "1 / " + Ui.words(main.getString(R.string.to_be_or_not_to_be));
        Ui.waitUntil(() -> toBe.equals(((TextView) row.findViewById(R.id.book_pages)).getText().toString()));

        // Tapping Alpha opens it at saved position 2, the third word, "three".
        list().performItemClick(row, indexOf("Alpha"), indexOf("Alpha"));
        Ui.idle();
        assertEquals("Alpha", title());
        assertEquals("three", Ui.word(main));
        main.onBackPressed();
        Ui.idle();
        // Back leads from the reader to the books fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_context) instanceof Books);

        write("Beta", "b");
        // Beta is written without telling the list. Calling the refresh listener, reached through
        // the private field mListener, does what a swipe would, and the list reloads from the
        // files.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(main.findViewById(R.id.swiperefresh_books))).onRefresh();
        assertTrue(indexOf("Beta") >= 0);
    }

    @Test
    public void aNewBookIsSavedAndListedAndAnEmptyOneAsksBeforeLeaving() throws Exception {
        // item2 starts CreateNewFile for a new book.
        ShadowActivity.IntentForResult started = fab(R.id.material_design_floating_action_menu_item2);
        CreateNewFile create = Robolectric.buildActivity(CreateNewFile.class, started.intent).setup().get();
        ((EditText) create.findViewById(R.id.edit_enter_bookName)).setText("Gamma");
        ((EditText) create.findViewById(R.id.edit_enter_author)).setText("Gus");
        ((EditText) create.findViewById(R.id.fast_text)).setText("  a\n\n b  c ");
        create.findViewById(R.id.button_apply_add_book).performClick();
        assertTrue(create.isFinishing());
        // A new book returns result code 0, which the test then passes back to Main.
        assertEquals(0, shadowOf(create).getResultCode());
        shadowOf(main).receiveResult(started.intent, 0, null);
        assertTrue(indexOf("Gamma") >= 0);
        // The stored text is trimmed and its runs of whitespace collapsed: "  a\n\n b  c " becomes
        // "a b c".
        assertEquals("a b c", ReadWriteFiles.readAnyFile(new File(main.getFilesDir(), "Gamma.txt").getPath()));
        assertEquals("Gus", ((TextView) row(indexOf("Gamma")).findViewById(R.id.book_author)).getText().toString());

        CreateNewFile empty = Robolectric.buildActivity(CreateNewFile.class, started.intent).setup().get();
        ((EditText) empty.findViewById(R.id.edit_enter_bookName)).setText("Delta");
        empty.findViewById(R.id.button_apply_add_book).performClick();
        // A book with a name but no text asks for confirmation instead of saving.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.data_uncorrected), shadowOf(ask).getMessage().toString());
        assertFalse(empty.isFinishing());
        // The positive button leaves without storing anything, so no Delta.txt appears.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(empty.isFinishing());
        assertFalse(new File(main.getFilesDir(), "Delta.txt").exists());

        CreateNewFile slash = Robolectric.buildActivity(CreateNewFile.class, started.intent).setup().get();
        ((EditText) slash.findViewById(R.id.edit_enter_bookName)).setText("A/B");
        ((EditText) slash.findViewById(R.id.fast_text)).setText("a");
        slash.findViewById(R.id.button_apply_add_book).performClick();
        // A name with a slash fails to save: the write_error toast shows and the activity stays
        // open.
        assertEquals(main.getString(R.string.write_error), ShadowToast.getTextOfLatestToast());
        assertFalse(slash.isFinishing());
    }

    @Test
    public void editFillsTheBookInButNotForTheBookBeingRead() throws Exception {
        // Item 1 is Edit; it starts CreateNewFile filled from the stored book.
        contextMenu("Alpha", 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CreateNewFile edit = Robolectric.buildActivity(CreateNewFile.class, started.intent).setup().get();
        assertEquals("Alpha", ((EditText) edit.findViewById(R.id.edit_enter_bookName)).getText().toString());
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.edit_enter_author)).getText().toString());
        EditText text = (EditText) edit.findViewById(R.id.fast_text);
        assertEquals("one two three four", text.getText().toString());
        text.setText("one two");
        edit.findViewById(R.id.button_apply_add_book).performClick();
        // Editing returns result code 1, not the 0 of a new book, and overwrites Alpha.txt.
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("one two", ReadWriteFiles.readAnyFile(new File(main.getFilesDir(), "Alpha.txt").getPath()));

        // In this setup the reader's current book is "RSVP method", so Edit only shows
        // now_you_read and starts nothing.
        contextMenu("RSVP method", 1);
        assertEquals(main.getString(R.string.now_you_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void deleteAsksThenRemovesTheBookButNotTheOneBeingReadNorTheLast() throws Exception {
        contextMenu("Alpha", 2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_dialog), shadowOf(ask).getMessage().toString());
        // Confirming removes the file and both preference entries, the author and the position.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(-1, indexOf("Alpha"));
        assertFalse(new File(main.getFilesDir(), "Alpha.txt").exists());
        assertFalse(main.getSharedPreferences("authors_info", Context.MODE_PRIVATE).contains("author_Alpha"));
        assertFalse(main.getSharedPreferences("fileCurrentPositions", Context.MODE_PRIVATE).contains("currentPosition_Alpha"));

        // The book being read is kept; only the toast shows.
        contextMenu("RSVP method", 2);
        assertEquals(main.getString(R.string.now_you_read), ShadowToast.getTextOfLatestToast());
        assertTrue(indexOf("RSVP method") >= 0);

        // Removing the other file directly leaves "RSVP method" as the only book, and deleting the
        // last book is refused with last_book.
        new File(main.getFilesDir(), "To be or not to be.txt").delete();
        contextMenu("RSVP method", 2);
        assertEquals(main.getString(R.string.last_book), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(main.getFilesDir(), "RSVP method.txt").exists());
    }

    @Test
    public void quickBookTakesTheClipboardAndReadOpensItInTheReader() throws Exception {
        // FastBookOpen takes its text from the clipboard when it starts, so the clip is set before
        // the activity is built.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", " Hello big world of words "));
        ShadowActivity.IntentForResult started = fab(R.id.material_design_floating_action_menu_item1);
        FastBookOpen quick = Robolectric.buildActivity(FastBookOpen.class, started.intent).setup().get();
        // The proposed name is the first two words plus " ...", taken after the clip's outer
        // spaces.
        assertEquals("Hello big ...", ((TextView) quick.findViewById(R.id.fast_name)).getText().toString());
        quick.findViewById(R.id.fast_read_button).performClick();
        // Passing result code 10 back makes Main switch to the reader with the quick book.
        assertEquals(10, shadowOf(quick).getResultCode());
        shadowOf(main).receiveResult(started.intent, 10, null);
        Ui.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_context) instanceof Text);
        assertEquals("Hello big ...", title());
        assertEquals("Hello", Ui.word(main));

        FastBookOpen empty = Robolectric.buildActivity(FastBookOpen.class, started.intent).setup().get();
        ((TextView) empty.findViewById(R.id.fast_text)).setText("");
        empty.findViewById(R.id.fast_read_button).performClick();
        // With the name still filled in, empty text gives the text message. Once the name is empty
        // too, the name message shows, so the name is checked first.
        assertEquals("Uncorrected text !", ShadowToast.getTextOfLatestToast());
        ((TextView) empty.findViewById(R.id.fast_name)).setText("");
        empty.findViewById(R.id.fast_read_button).performClick();
        assertEquals("Uncorrected name !", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "either/or choice"));
        FastBookOpen slash = Robolectric.buildActivity(FastBookOpen.class, started.intent).setup().get();
        slash.findViewById(R.id.fast_read_button).performClick();
        // The slash in the clip's first word reaches the derived name, and saving fails with the
        // write error.
        assertEquals("Write error !", ShadowToast.getTextOfLatestToast());
        assertFalse(slash.isFinishing());
    }
}
