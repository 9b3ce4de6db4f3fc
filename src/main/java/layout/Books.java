package layout;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.misabex.speedreader.CreateNewFile;
import com.misabex.speedreader.FastBookOpen;
import com.misabex.speedreader.R;
import com.misabex.speedreader.lib.bookFileReading.ReadAnyBook;
import com.misabex.speedreader.lib.bookFileReading.interfaces.PostReadingProcess;
import com.misabex.speedreader.library.FB2Reader.FB2TextToString;
import com.misabex.speedreader.library.adapters.BooksListAdapter;
import com.misabex.speedreader.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreader.library.filesWorker.FileChooser;
import com.misabex.speedreader.library.interfaces.BookTransfer;
import com.misabex.speedreader.library.readWrite.ReadWriteFiles;
import com.misabex.speedreader.library.textWorker.BookInfo;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class Books extends Fragment {
    /**
     * Request code for the file picker. tryOpenFile starts the picker through the Activity, so the
     * result arrives in that activity's onActivityResult, not in this fragment's.
     */
    static final public int OPEN_PDF_FB2_TXT_FILE = 100;

    /**
     * Shared across the app. It is cleared before CreateNewFile is opened for a new book and set
     * to the selected book by edit(), both under request code 1.
     */
    public static BookInfo currentEditingBookInfo = null;
    /**
     * Index into allBookInfo used by edit() and delete(). It must be in range when they run, or
     * the array access throws ArrayIndexOutOfBoundsException.
     */
    public static int currentListCheckPosition;
    String allText;
    PdfReader pdfReader;
    ProgressDialog pd;
    StringWriter strw;
    PdfReaderContentParser parser;
    private BookInfo[] allBookInfo;
    private ListView books;
    TextExtractionStrategy stretegy;
    private FloatingActionMenu materialDesignFAM;
    private FloatingActionButton floatingActionButton1, floatingActionButton2, floatingActionButton3,
            floatingActionButton4;
    private BookTransfer bookTransfer;

    public Books() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_books, container, false);

        getActivity().setTitle(getContext().getString(R.string.books_title));


        // ad block
        MobileAds.initialize(getContext(), getResources().getString(R.string.banner_text));

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        books = (ListView) rootView.findViewById(R.id.books_listView);

        materialDesignFAM = (FloatingActionMenu) rootView.findViewById(R.id.material_design_android_floating_action_menu);
        floatingActionButton1 = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item1);
        floatingActionButton2 = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item2);
        floatingActionButton3 = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item3);
        floatingActionButton4 = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item4);

        floatingActionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                fastCreateNewBook();
            }
        });

        floatingActionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                Intent intent = new Intent(getContext(), CreateNewFile.class);
                currentEditingBookInfo = null;
                // Request code 1 is shared by creating and editing a book.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        floatingActionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getResources().getString(R.string.pro_version))
                        .setMessage(R.string.get_pro_version)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.example.speedreaderpro"));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ExceptionSender.sendExceptionToDeveloper(e, getContext());
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(getResources().getDrawable(R.mipmap.buy_pro_version))
                        .show();

            }
        });

        floatingActionButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                tryOpenFile(getActivity());
            }
        });


        // Registered through the activity, so the long-press menu for the list is built and
        // handled by the activity.
        getActivity().registerForContextMenu(books);
        books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //To chouse book for opening
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // position indexes the same array the adapter was built from. Both are always
                // replaced together, so they stay aligned. bookTransfer must be set through
                // setBookTransfer before the first click.
                bookTransfer.openBook(getAllBookInfo()[position]);
            }
        });


        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_books);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // refreshAllBook is synchronous, so the spinner can be stopped right after
                        // it returns.
                        refreshAllBook();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }


    /**
     * Static so any Activity can open the picker. It only checks the read permission and never
     * requests it; without the permission a toast is shown instead.
     */
    public static void tryOpenFile(Activity context) {

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent chooseFile = null;
            Intent intent = null;
            try {
                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.setType("file/*");
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                intent = Intent.createChooser(chooseFile,
                        "Select a PDF, TXT or FB2 file to Upload");
                try {
                    context.startActivityForResult(intent, OPEN_PDF_FB2_TXT_FILE);
                } catch (android.content.ActivityNotFoundException ex) {
                    throw ex;
                }

            } catch (Exception e) {
                ExceptionSender.sendExceptionToDeveloper(e, context);
            }
        } else {
            Toast.makeText(context, R.string.read_perm_denied, Toast.LENGTH_SHORT).show();
        }
    }

    public void openPDF_FB2_TXTFile(final File file) {
        // Reading is left to ReadAnyBook; the list is refreshed once it reports that the book has
        // been read.
        new ReadAnyBook().readBook(file, getActivity(), new PostReadingProcess() {
            @Override
            public void postRead(String bookName) {
                refreshAllBook();
            }
        });
    }

    /**
     * Parsing runs on a worker thread so the UI thread is not blocked. getActivity() is called
     * from that thread, so the fragment has to stay attached until the thread ends.
     */
    private void readPDFFile(final File file) {

        new Thread(new Runnable() {
            public void run() {
                try {

                    if (!file.canRead()) {
                        Toast.makeText(getContext(), getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Dialogs may only be touched on the UI thread. runOnUiThread posts the work,
                    // and this thread keeps reading the file without waiting.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = new ProgressDialog(getContext());
                            pd.setCancelable(false);
                            pd.setTitle(getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(getResources().getString(R.string.book_pdf_loading));
                            pd.show();
                        }
                    });

                    pdfReader = new PdfReader(file.getAbsolutePath());
                    parser = new PdfReaderContentParser(pdfReader);
                    final int numberOfPages = pdfReader.getNumberOfPages();


                    // Once the page count is known, the first dialog is swapped for one that
                    // counts pages. It stays indeterminate until the first page is done.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            pd = new ProgressDialog(getContext());
                            pd.setTitle(getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(getResources().getString(R.string.download_pages_text));
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pd.setMax(numberOfPages);
                            pd.setIndeterminate(true);
                            pd.setCancelable(false);
                            pd.show();
                        }
                    });


                    strw = new StringWriter();

                    // iText numbers pages from 1, so the loop runs 1..N inclusive. For a 3-page
                    // file, i takes 1, 2 and 3, and the bar ends at 3, equal to pd's max.
                    for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                        try {
                            // A page that fails to parse is reported and its text left out; the
                            // loop goes on with the next page.
                            stretegy = parser.processContent(i, new SimpleTextExtractionStrategy());

                            strw.write(stretegy.getResultantText());
                        } catch (Exception e) {
                            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, getContext());
                        }
                        getActivity().runOnUiThread(new Runnable() {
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
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pd.dismiss();
                                allText = strw.toString();
                                // Written to the app's private files directory under the stripped
                                // name plus ".txt". MODE_PRIVATE replaces any existing file of
                                // that name.
                                ReadWriteFiles.write(getContext().openFileOutput(
                                        new File(FileChooser.stripExtension(file.getName()))
                                                .getName() + ".txt", Context.MODE_PRIVATE), allText);

                                refreshAllBook();

                                Toast.makeText(getContext(), R.string.books_create_success, Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                Toast.makeText(getContext(), R.string.book_create_error, Toast.LENGTH_SHORT).show();
                                ExceptionSender.sendExceptionToDeveloper(e, getContext());
                            }
                        }
                    });


                } catch (final Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(getContext(), getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, getContext());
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
            textOfBook = ReadWriteFiles.readAnyFile(file.getAbsolutePath());
            // ".txt" is appended to the full file name, so "notes.txt" is stored as
            // "notes.txt.txt".
            ReadWriteFiles.write(getContext().openFileOutput(
                    file.getName() + ".txt", Context.MODE_PRIVATE), textOfBook);

            refreshAllBook();

            Toast.makeText(getContext(), R.string.books_create_success, Toast.LENGTH_SHORT)
                    .show();
        } catch (IOException e1) {
            Toast.makeText(getContext(), getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void readFB2File(final File file) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = new ProgressDialog(getContext());
                            pd.setCancelable(false);
                            pd.setTitle(getResources().getString(R.string.open_pdf_file_title));
                            pd.setMessage(getResources().getString(R.string.book_pdf_loading));
                            pd.show();
                        }
                    });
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

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pd.dismiss();
                                // The output name is the book name up to its last dot, plus
                                // ".txt": "story.fb2" becomes "story.txt". A name without a dot
                                // makes substring throw, and the catch below reports it as a load
                                // error.
                                ReadWriteFiles.write(getContext().openFileOutput(
                                        bookName.substring(0, bookName.lastIndexOf(".")) + ".txt",
                                        Context.MODE_PRIVATE), formatedText);
                                refreshAllBook();
                                Toast.makeText(getContext(), R.string.books_create_success, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(getContext(), getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                                ExceptionSender.sendExceptionToDeveloper(e, getContext());
                            }
                        }
                    });
                } catch (final Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            Toast.makeText(getContext(), getResources().getString(R.string.file_load_error), Toast.LENGTH_SHORT).show();
                            ExceptionSender.sendExceptionToDeveloper(e, getContext());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that books added or edited in other activities appear in the
        // list.
        setAllBookInfo(BookInfo.readAllBooks(getContext()));
        books.setAdapter(new BooksListAdapter(getActivity(), getAllBookInfo())); // menu to list in memory
    }

    public void fastCreateNewBook() {
        try {
            Intent intent = new Intent(getContext(), FastBookOpen.class);
            // Request code 10 marks results from FastBookOpen.
            startActivityForResult(intent, 10);
            getActivity().overridePendingTransition(
                    android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }

    public void edit() {
        currentEditingBookInfo = getAllBookInfo()[currentListCheckPosition];
        Intent article_activity = new Intent(getContext(), CreateNewFile.class);
        startActivityForResult(article_activity, 1);
    }

    public void delete() {
        //Deleting of chousen book:
        android.app.AlertDialog.Builder ad1 = new android.app.AlertDialog.Builder(getContext());
        ad1.setMessage(getContext().getString(R.string.delete_dialog));
        ad1.setCancelable(false);
        ad1.setNegativeButton(getContext().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }

                });
        ad1.setPositiveButton(getContext().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    // Deletes the book file, then its saved reading position and author. The entry
                    // is then dropped from the in-memory array instead of rereading storage.
                    public void onClick(DialogInterface arg0, int arg1) {
                        new File(getContext().getFilesDir(),
                                getAllBookInfo()[currentListCheckPosition].getName() + ".txt").delete();

                        //Removing saved position and author:
                        SharedPreferences preferenses = getContext().getSharedPreferences
                                ("fileCurrentPositions", Context.MODE_PRIVATE);
                        SharedPreferences nameAuthor = getContext().getSharedPreferences(
                                "authors_info", Context.MODE_PRIVATE);
                        // Preference keys are the prefix plus the book name; they must match the
                        // keys used wherever these values are written.
                        preferenses.edit().remove("currentPosition_" +
                                getAllBookInfo()[currentListCheckPosition].getName()).apply();
                        nameAuthor.edit().remove("author_" +
                                getAllBookInfo()[currentListCheckPosition].getName()).apply();
                        // The cast holds because removeElement builds a BookInfo[] array.
                        setAllBookInfo((BookInfo[]) removeElement(getAllBookInfo(), currentListCheckPosition));
                        books.setAdapter(new BooksListAdapter(getActivity(), getAllBookInfo()));
                    }
                });

        android.app.AlertDialog alert = ad1.create();
        alert.show();
    }

    /**
     * Returns a new array without index del, leaving src unchanged. For 3 books and del = 1 the
     * result is [b0, b2]. An out-of-range del throws IndexOutOfBoundsException.
     */
    public Object[] removeElement(BookInfo[] src, int del) {
        ArrayList<BookInfo> list = new ArrayList<BookInfo>(Arrays.asList(src));
        list.remove(del);
        return list.toArray(new BookInfo[list.size()]);
    }

    /**
     * Rereads every book from storage and rebuilds the adapter, so the list and allBookInfo stay
     * in step.
     */
    public void refreshAllBook() {
        setAllBookInfo(BookInfo.readAllBooks(getContext()));
        books.setAdapter(new BooksListAdapter(getActivity(), getAllBookInfo())); // menu to list in memory
    }

    public BookTransfer getBookTransfer() {
        return bookTransfer;
    }

    public void setBookTransfer(BookTransfer bookTransfer) {
        this.bookTransfer = bookTransfer;
    }

    public BookInfo[] getAllBookInfo() {
        return allBookInfo;
    }

    public void setAllBookInfo(BookInfo[] allBookInfo) {
        this.allBookInfo = allBookInfo;
    }
}
