/*
 * Turns a picked book file into a stored plain-text book. readBook records the activity and the
 * callback, then dispatches on the lowercased extension. PDF and FB2 files are parsed on a new
 * worker thread, which posts its dialogs, the final write and the postRead call to the UI thread
 * in order. TXT files are copied on the calling thread. The fields carry state between the worker
 * and the runnables it posts, and failures show a toast, most of them also going to
 * ExceptionSender.
 */
package com.misabex.speedreader.lib.bookFileReading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.misabex.speedreader.R;
import com.misabex.speedreader.lib.bookFileReading.interfaces.PostReadingProcess;
import com.misabex.speedreader.library.FB2Reader.FB2TextToString;
import com.misabex.speedreader.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreader.library.filesWorker.FileChooser;
import com.misabex.speedreader.library.readWrite.ReadWriteFiles;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Reads a PDF, FB2 or TXT file, saves its text as a book "<name>.txt" in the app's files
 * directory, then hands the book's name to postRead on the UI thread.
 */
public class ReadAnyBook {
    /**
     * These fields belong to the read in progress and are shared by its worker thread and the
     * runnables it posts. A second read started on the same object before the first one ends would
     * use the same fields.
     */
    String allText;
    PdfReader pdfReader;
    /**
     * Created, replaced and dismissed only inside runnables posted to the UI thread.
     */
    ProgressDialog pd;
    /**
     * Filled page by page on the worker thread, then read once by the last runnable, which is
     * posted after the loop.
     */
    StringWriter strw;
    PdfReaderContentParser parser;
    TextExtractionStrategy strategy;

    /**
     * Both are set again by every readBook and read by every later step, including the posted
     * runnables.
     */
    private Activity activity;
    private PostReadingProcess postReadingProcess;

    /**
     * Picks the reader by the file's extension; any other kind shows file_load_error.
     */
    public void readBook(File file, Activity activity, PostReadingProcess postReadingProcess) {
        this.activity = activity;
        this.postReadingProcess = postReadingProcess;
        // Lowercased with Locale.ROOT so that "BOOK.PDF" matches ".pdf" whatever the device
        // language. The stored book is still named from the original name, with its case kept.
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".pdf")) {
            readPDFFile(file);
        } else if (name.endsWith(".fb2")) {
            readFB2File(file);
        } else if (name.endsWith(".txt")) {
            readTXTFile(file);
        } else {
            // An unknown kind ends here: no file is written and postRead is not called.
            Toast.makeText(activity, R.string.file_load_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parsing runs on a worker thread so the UI thread is not blocked. A file that can't be read
     * makes PdfReader throw, after the first dialog is posted, and the catch reports it.
     */
    private void readPDFFile(final File file) {

        // All PDF work up to handing off the final write happens on this thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Dialogs may only be touched on the UI thread. runOnUiThread posts the work,
                    // and this thread keeps reading the file without waiting.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = new ProgressDialog(activity);
                            pd.setCancelable(false);
                            pd.setTitle(activity.getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(activity.getResources().getString(R.string.book_pdf_loading));
                            pd.show();
                        }
                    });

                    pdfReader = new PdfReader(file.getAbsolutePath());
                    parser = new PdfReaderContentParser(pdfReader);
                    // Runnables posted from one thread run on the UI thread in the order posted.
                    // So the next runnable dismisses the first dialog, and each page's increment
                    // reaches the second dialog. numberOfPages is final so that runnable can
                    // capture it.
                    final int numberOfPages = pdfReader.getNumberOfPages();


                    // Once the page count is known, the first dialog is swapped for one that
                    // counts pages. It stays indeterminate until the first page is done.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            pd = new ProgressDialog(activity);
                            pd.setTitle(activity.getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(activity.getResources().getString(R.string.download_pages_text));
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pd.setMax(numberOfPages);
                            pd.setIndeterminate(true);
                            pd.setCancelable(false);
                            pd.show();
                        }
                    });


                    // A fresh writer for each read, so text from an earlier read never carries
                    // over.
                    strw = new StringWriter();

                    // iText numbers pages from 1, so the loop runs 1..N inclusive. For a 3-page
                    // file, i takes 1, 2 and 3, and the bar ends at 3, equal to pd's max.
                    for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                        try {
                            // A page that fails to parse is reported and its text left out; the
                            // loop goes on with the next page.
                            strategy = parser.processContent(i, new SimpleTextExtractionStrategy());

                            strw.write(strategy.getResultantText());
                            // Keeps the last word of a page apart from the first of the next.
                            strw.write("\n");
                        } catch (Exception e) {
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, activity);
                        }
                        // Posted outside the try, so a page that failed still moves the bar and
                        // the bar still reaches numberOfPages.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first finished page switches the bar from spinning to
                                // counting. Each page then adds 1 toward numberOfPages.
                                pd.setIndeterminate(false);
                                pd.incrementProgressBy(1);
                            }
                        });

                    }

                    // Posted after the loop, so strw already holds the text of every page that
                    // parsed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only IOException is caught here; the FileNotFoundException from
                            // openFileOutput is one of them.
                            try {
                                pd.dismiss();
                                allText = strw.toString();
                                // Written to the app's private files directory under the stripped
                                // name plus ".txt". MODE_PRIVATE replaces any existing file of
                                // that name.
                                ReadWriteFiles.write(activity.openFileOutput(
                                        new File(FileChooser.stripExtension(file.getName()))
                                                .getName() + ".txt", Context.MODE_PRIVATE), allText);

                                // The callback gets the same stripped name the file was stored
                                // under: "Book.PDF" is stored as "Book.txt" and reported as
                                // "Book".
                                postReadingProcess.postRead(FileChooser.stripExtension(file.getName()));

                                // The success toast comes after postRead, so it shows once the
                                // callback has run.
                                Toast.makeText(activity, R.string.books_create_success, Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                Toast.makeText(activity, R.string.book_create_error, Toast.LENGTH_SHORT).show();
                                ExceptionSender.sendExceptionToDeveloper(e, activity);
                            }
                        }
                    });


                } catch (final Exception e) {
                    // Reached when opening or counting the pages fails, or on any other throw
                    // outside the per-page try. Failures of single pages are caught in the loop
                    // and never get here.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pd is whichever dialog was made last; it is dismissed only if it is
                            // still showing.
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, activity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread. On IOException only a toast is shown; nothing is reported.
     */
    private void readTXTFile(File file) {
        final String textOfBook;

        try {
            // The file is read whole, as UTF-8, on the calling thread, so a large file holds up
            // the caller until the book is stored.
            textOfBook = ReadWriteFiles.readAnyFile(file.getAbsolutePath());
            // ".txt" is appended to the full file name, so "notes.txt" is stored as
            // "notes.txt.txt".
            ReadWriteFiles.write(activity.openFileOutput(
                    file.getName() + ".txt", Context.MODE_PRIVATE), textOfBook);

            // The callback gets the full name with ".txt". That is the stored "notes.txt.txt"
            // minus its last ".txt".
            postReadingProcess.postRead(file.getName());

            Toast.makeText(activity, R.string.books_create_success, Toast.LENGTH_SHORT)
                    .show();
        } catch (IOException e1) {
            Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the PDF path, but with a single dialog and no page count. getText reads the file on
     * the worker thread, and the result of getAllMatches is what gets stored.
     */
    private void readFB2File(final File file) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Posted before parsing starts, so the dialog is up while the worker reads.
                    // Every later runnable from this thread runs after it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = new ProgressDialog(activity);
                            pd.setCancelable(false);
                            pd.setTitle(activity.getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(activity.getResources().getString(R.string.book_pdf_loading));
                            pd.show();
                        }
                    });
                    // The original name, with its case kept, is what both the stored name and the
                    // callback argument are cut from.
                    final String bookName = file.getName();
                    // A null result counts as a failed read. The thrown exception routes it to the
                    // catch below, which closes the dialog and shows the load error.
                    final String text = FB2TextToString.getText(file.getAbsolutePath());
                    final String formatedText;
                    if (text != null) {
                        formatedText = FB2TextToString.getAllMatches(text);
                    } else {
                        throw new Exception();
                    }

                    // The 300 ms pause is on the worker thread, so it delays the result without
                    // blocking the UI.
                    Thread.sleep(300);

                    // Dismisses the single dialog, writes the file and calls back, all on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pd.dismiss();
                                // The output name is the book name up to its last dot, plus
                                // ".txt": "story.fb2" becomes "story.txt". A name without a dot
                                // makes substring throw, and the catch below reports it as a load
                                // error.
                                ReadWriteFiles.write(activity.openFileOutput(
                                        bookName.substring(0, bookName.lastIndexOf(".")) + ".txt",
                                        Context.MODE_PRIVATE), formatedText);
                                // The callback gets the same cut name: "story" for "story.fb2".
                                postReadingProcess.postRead(bookName.substring(0, bookName.lastIndexOf(".")));
                                Toast.makeText(activity, R.string.books_create_success, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                                ExceptionSender.sendExceptionToDeveloper(e, activity);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Reached for a null text, a throw from getText or getAllMatches, or an
                    // interrupted sleep. A failure while writing is caught inside the posted
                    // runnable instead.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(activity, activity.getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, activity);
                        }
                    });
                }
            }
        }).start();
    }
}
