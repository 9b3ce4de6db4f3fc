/*
 * Builds a JSON database of four book entries and a storage folder holding the texts of only two
 * of them, points the app at both through system properties, then starts DownloadBookList and
 * checks its list, its downloads and its context menu. setUp must write the files and set the
 * properties before the activity is built, because the activity reads them as it starts; tearDown
 * clears the properties so later test classes see none. The helpers read list cells through the
 * adapter, tap rows, and run the main looper so posted callbacks finish before each assertion.
 * Downloaded books are read back from the app's files folder.
 */
package com.misabex.speedreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.misabex.speedreader.library.readWrite.ReadWriteFiles;
import com.misabex.speedreader.library.textWorker.BookInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The online library, on a database of four entries and a bucket holding two of their books.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadBookListTest {

    /**
     * Each test gets a fresh folder, so the database, the buckets and any written books never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context app;
    /**
     * Rebuilt for every test in setUp, after the properties are set.
     */
    private DownloadBookList library;

    @Before
    public void setUp() throws Exception {
        File database = folder.newFile("books.json");
        // The entries are written in the key order d, c, a, b, but the tests expect rows in key
        // order: row 0 a Dune, row 1 b Emma, row 2 c Lost, row 3 d "../x". The "lenght" value is
        // what the pages cell shows, so Dune's row reads "120".
        Files.write(database.toPath(), ("{\"booksInfo\": {"
                + "\"d\": {\"name\": \"../x\", \"author\": \"Eve\", \"lenght\": 1},"
                + "\"c\": {\"name\": \"Lost\", \"author\": \"Nobody\", \"lenght\": 5},"
                + "\"a\": {\"name\": \"Dune\", \"author\": \"Frank\", \"lenght\": 120},"
                + "\"b\": {\"name\": \"Emma\", \"author\": \"Jane\", \"lenght\": 80}}}").getBytes("UTF-8"));
        // Storage folder, then bucket, then "books"; only Dune and Emma get a text file, so Lost
        // has an entry but nothing to download.
        File books = new File(folder.getRoot(), "buckets/books-bucket.example/books");
        books.mkdirs();
        Files.write(new File(books, "Dune.txt").toPath(), "Spice must flow".getBytes("UTF-8"));
        Files.write(new File(books, "Emma.txt").toPath(), "Emma Woodhouse handsome".getBytes("UTF-8"));
        System.setProperty("firebase.database.file", database.getPath());
        System.setProperty("firebase.storage.dir", new File(folder.getRoot(), "buckets").getPath());

        app = RuntimeEnvironment.getApplication();
        // Emma is already stored before the activity starts, so tapping Emma's row has to ask
        // before replacing it.
        ReadWriteFiles.write(app.openFileOutput("Emma.txt", Context.MODE_PRIVATE), "old Emma");
        library = Robolectric.buildActivity(DownloadBookList.class).setup().get();
        // Lets the database callback fill the list before any test reads it.
        Ui.idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.file");
        System.clearProperty("firebase.storage.dir");
    }

    private ListView list() {
        return (ListView) library.findViewById(R.id.booksInfoListView);
    }

    private String cell(int row, int id) {
        // Passing null as the recycled view makes the adapter build a fresh row, so the cell text
        // comes straight from the row's data.
        return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(id)).getText().toString();
    }

    private void tap(int row) {
        // Fires the list's item click listener for the row, as a real tap would; the view argument
        // is not needed for that.
        list().performItemClick(null, row, row);
        Ui.idle();
    }

    private String stored(String name) throws Exception {
        // Books are kept as the book name plus ".txt" in the app's files folder.
        return ReadWriteFiles.readAnyFile(new File(app.getFilesDir(), name + ".txt").getPath());
    }

    @Test
    public void listsTheEntriesDownloadsOneIntoTheBooksAndDropsOneFromTheList() throws Exception {
        // The progress bar is hidden once the list has arrived.
        assertEquals(View.INVISIBLE, library.findViewById(R.id.progressBar).getVisibility());
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Dune", cell(0, R.id.book_name));
        assertEquals("Frank", cell(0, R.id.book_author));
        assertEquals("120", cell(0, R.id.book_pages));

        tap(0);
        assertEquals("Download successful !", ShadowToast.getTextOfLatestToast());
        assertEquals("Spice must flow", stored("Dune"));
        BookInfo dune = BookInfo.newInstance(app, "Dune");
        assertEquals("Frank", dune.getAuthor());
        // One book exists before any download (the failure test still counts one after two failed
        // taps), so this count of two means the tap added exactly one book.
        assertEquals(2, BookInfo.readAllBooks(app).length);

        ContextMenuBuilder menu = new ContextMenuBuilder(library);
        // Opens the context menu for row 2 (Lost) and picks the menu item with id 2, which drops
        // that entry: four rows become three, and "../x" moves up from row 3 to row 2.
        library.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, 2, 2));
        library.onContextItemSelected(menu.findItem(2));
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("../x", cell(2, R.id.book_name));
    }

    @Test
    public void aStoredBookIsReplacedOnlyAfterAsking() throws Exception {
        // Row 1 is Emma, already stored, so the tap only shows a dialog; the stored text stays
        // "old Emma" until the positive button is pressed.
        tap(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("old Emma", stored("Emma"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("Emma Woodhouse handsome", stored("Emma"));
    }

    @Test
    public void anEntryMissingFromTheBucketOrLeavingTheFilesFolderFails() throws Exception {
        // Row 2 (Lost) has no file in the bucket, and row 3 ("../x") names a file outside the
        // files folder; both end in the same error toast.
        tap(2);
        assertEquals("Download book error", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can only match a toast raised by the second tap.
        ShadowToast.reset();
        tap(3);
        assertEquals("Download book error", ShadowToast.getTextOfLatestToast());
        // Nothing may be written next to the files folder, where "../x.txt" would resolve.
        assertFalse(new File(app.getFilesDir().getParentFile(), "x.txt").exists());
        assertEquals(1, BookInfo.readAllBooks(app).length);
    }

    @Test
    public void leavingBeforeTheListArrivesStopsListening() {
        // The activity is created and destroyed before the looper runs, so the database answer
        // arrives after destroy; the adapter must still be null afterwards.
        DownloadBookList left = Robolectric.buildActivity(DownloadBookList.class).create().destroy().get();
        Ui.idle();
        assertNull(((ListView) left.findViewById(R.id.booksInfoListView)).getAdapter());
    }

    @Test
    public void anUnreadableDatabaseShowsTheConnectError() {
        // Set before the activity is built, to a file that was never created.
        System.setProperty("firebase.database.file", new File(folder.getRoot(), "none.json").getPath());
        Robolectric.buildActivity(DownloadBookList.class).setup();
        Ui.idle();
        assertEquals("Database connect error. Try again later", ShadowToast.getTextOfLatestToast());
    }
}
