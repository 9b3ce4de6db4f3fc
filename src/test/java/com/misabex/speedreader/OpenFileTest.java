/*
 * Checks the books screen's open-file button, from the permission check through the picker result
 * to a stored book. setUp opens the books screen from the drawer. pick() grants read storage
 * permission, presses the button, expects a picker started with Books.OPEN_PDF_FB2_TXT_FILE and
 * returns a result carrying the chosen URI. The book is not ready as soon as that result arrives,
 * so bookWords polls with Ui.waitUntil until the book is listed and the success toast shows, then
 * reads the stored words. Test files are written to the activity's cache folder before being
 * picked.
 */
package com.misabex.speedreader;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.misabex.speedreader.library.textWorker.BookInfo;
import com.misabex.speedreader.library.textWorker.Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import layout.Books;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a PDF, FB2 or TXT file from the books list's open-file button.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    private Main main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.books_item));
        Ui.idle();
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * Without the permission, the next request for a result is the permission request rather than
     * the picker, which the first test relies on.
     */
    private ShadowActivity.IntentForResult openFileButton() {
        main.findViewById(R.id.material_design_floating_action_menu_item4).performClick();
        Ui.idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void pick(File file) {
        pick(Uri.fromFile(file));
    }

    private void pick(Uri uri) {
        // Granted before each press; otherwise the button asks for the permission instead of
        // opening the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult picker = openFileButton();
        assertEquals(Books.OPEN_PDF_FB2_TXT_FILE, picker.requestCode);
        // Delivers RESULT_OK with the chosen URI to the activity, as the picker would.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private File file(String name) {
        return new File(main.getCacheDir(), name);
    }

    private String[] bookWords(final String name) throws Exception {
        // Both conditions must hold: the book listed and the success toast shown. The toast is
        // reset afterwards so the next wait cannot match a toast from an earlier pick.
        Ui.waitUntil(() -> Arrays.stream(BookInfo.readAllBooks(main)).anyMatch(b -> b.getName().equals(name))
                && main.getString(R.string.books_create_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // This Text is the library's word reader, not the layout fragment of the same name.
        return Text.newInstance(main, name).getWords();
    }

    @Test
    public void withoutThePermissionAToastAndARequestThenAGrantOpensThePicker() {
        assertEquals(Main.StringVars.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY, openFileButton().requestCode);
        assertEquals(main.getString(R.string.read_perm_denied), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Main.StringVars.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; the picker then opens without
        // a second press.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Books.OPEN_PDF_FB2_TXT_FILE, picker.requestCode);
        Intent chooseFile = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, chooseFile.getAction());
        assertEquals("*/*", chooseFile.getType());
    }

    @Test
    public void pdfFb2AndTxtFilesBecomeBooksOfTheirWords() throws Exception {
        // iText writes a two-page PDF; the expected words join both pages in page order.
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, new FileOutputStream(file("report.pdf")));
        pdf.open();
        pdf.add(new Paragraph("First page words"));
        pdf.newPage();
        pdf.add(new Paragraph("Second page"));
        pdf.close();
        pick(file("report.pdf"));
        // PDF and FB2 books are named without their extension ("report", "hamlet"), while the TXT
        // book keeps it ("notes.txt").
        assertArrayEquals(new String[]{"First", "page", "words", "Second", "page"}, bookWords("report"));

        // The XML prolog declares windows-1251 and the bytes are written in that charset, so the
        // Cyrillic words come out right only if the declared encoding is used. The line breaks
        // inside a paragraph separate words like spaces do.
        String fb2 = "<?xml version=\"1.0\" encoding=\"windows-1251\"?><FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><body><section>\n"
                + "<p>Быть или\nне быть</p>\n<p>вот в чём</p><p>вопрос</p>\n</section></body></FictionBook>\n";
        Files.write(file("hamlet.fb2").toPath(), fb2.getBytes(Charset.forName("windows-1251")));
        pick(file("hamlet.fb2"));
        assertArrayEquals(new String[]{"Быть", "или", "не", "быть", "вот", "в", "чём", "вопрос"}, bookWords("hamlet"));

        Files.write(file("notes.txt").toPath(), "Plain notes\nin two lines".getBytes("UTF-8"));
        pick(file("notes.txt"));
        assertArrayEquals(new String[]{"Plain", "notes", "in", "two", "lines"}, bookWords("notes.txt"));
    }

    @Test
    public void aFileThatCantBeReadShowsTheLoadError() throws Exception {
        // A missing file shows the error at once, with no wait.
        pick(file("missing.txt"));
        assertEquals(main.getString(R.string.file_load_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        Files.write(file("broken.pdf").toPath(), "not a pdf".getBytes("UTF-8"));
        pick(file("broken.pdf"));
        // A file that opens but is not a valid PDF fails later, so the error toast is polled for.
        Ui.waitUntil(() -> main.getString(R.string.file_load_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, BookInfo.readAllBooks(main).length);
    }

    /** A picker's provider whose rows have a display name but no data column. */
    public static class NoDataProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Always one row, whose display name is the URI's last path segment, and whatever
         * projection is asked for, there is no data column; the app must then fall back to the
         * URI's own path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aProviderWithoutADataColumnOpensTheFileAtTheUrisPath() throws Exception {
        Robolectric.setupContentProvider(NoDataProvider.class, "picker");
        Files.write(file("story.txt").toPath(), "Told once".getBytes("UTF-8"));
        // The URI's path is the file's absolute path, so the fallback finds the file; the book
        // takes the display name "story.txt".
        pick(Uri.parse("content://picker" + file("story.txt").getPath()));
        assertArrayEquals(new String[]{"Told", "once"}, bookWords("story.txt"));
    }
}
