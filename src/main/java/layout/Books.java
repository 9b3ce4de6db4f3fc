/*
 * Shows the user's stored books in a swipe-refreshable list, with a floating action menu that
 * leads to quick book creation, a create/edit screen, a store page prompt and a system file
 * picker. The book array is loaded with BookInfo.readAllBooks on each resume and refresh. Each
 * load wraps it in a new BooksListAdapter, so list rows and allBookInfo indices stay in step.
 * Tapping a row hands its BookInfo to the BookTransfer set by the host, which must be set before
 * the first tap. edit() and delete() act on the row at currentListCheckPosition, which must be set
 * before either is called.
 */
package layout;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.misabex.speedreader.CreateNewFile;
import com.misabex.speedreader.FastBookOpen;
import com.misabex.speedreader.Main;
import com.misabex.speedreader.R;
import com.misabex.speedreader.lib.bookFileReading.ReadAnyBook;
import com.misabex.speedreader.lib.bookFileReading.interfaces.PostReadingProcess;
import com.misabex.speedreader.library.adapters.BooksListAdapter;
import com.misabex.speedreader.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreader.library.interfaces.BookTransfer;
import com.misabex.speedreader.library.textWorker.BookInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Books extends Fragment {
    /**
     * Request code for the file picker; since tryOpenFile starts it through the Activity, the
     * result arrives in that Activity's onActivityResult rather than this fragment's.
     */
    static final public int OPEN_PDF_FB2_TXT_FILE = 100;

    /**
     * Null when CreateNewFile is opened for a new book, or the selected book when edit() opens it;
     * static so it is visible outside this fragment instance.
     */
    public static BookInfo currentEditingBookInfo = null;
    /**
     * Index into allBookInfo used by edit() and delete(); it must be a valid index of the current
     * array when they run, or the array access throws.
     */
    public static int currentListCheckPosition;
    /**
     * Replaced on every reload and trimmed by delete(); row positions in the list index straight
     * into it.
     */
    private BookInfo[] allBookInfo;
    private ListView books;
    private FloatingActionMenu materialDesignFAM;
    private FloatingActionButton fastBookButton, newBookButton, proVersionButton,
            openFileButton;
    /**
     * Receiver of the book chosen by a tap; stays null until setBookTransfer is called.
     */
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
        // A default request with no extra options, loaded into the banner in the inflated layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        books = (ListView) rootView.findViewById(R.id.books_listView);

        materialDesignFAM = (FloatingActionMenu) rootView.findViewById(R.id.material_design_android_floating_action_menu);
        fastBookButton = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item1);
        newBookButton = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item2);
        proVersionButton = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item3);
        openFileButton = (FloatingActionButton) rootView.findViewById(R.id.material_design_floating_action_menu_item4);

        // Each menu item first closes the floating menu with animation, then runs its action, so
        // the menu is not left open when the user returns.
        fastBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                fastCreateNewBook();
            }
        });

        newBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                Intent intent = new Intent(getContext(), CreateNewFile.class);
                // Cleared so a book left here by an earlier edit() is not treated as the one being
                // edited; request code 1 is shared with edit().
                currentEditingBookInfo = null;
                startActivityForResult(intent, 1);
                // Called right after starting the activity so the fade replaces the default
                // transition for that launch.
                getActivity().overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        proVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getResources().getString(R.string.pro_version))
                        .setMessage(R.string.get_pro_version)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A market URI needs an installed app that handles it; without one
                                // startActivity throws ActivityNotFoundException, which is
                                // reported instead of crashing.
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
                            // The negative button only dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(getResources().getDrawable(R.mipmap.buy_pro_version))
                        .show();

            }
        });

        openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                tryOpenFile(getActivity());
            }
        });


        // Registered on the host Activity, so the long-press menu is built and its items are
        // handled there, not in this fragment.
        getActivity().registerForContextMenu(books);
        books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //To chouse book for opening
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The adapter is built from the same array, so the row position is its index;
                // tapping the third row opens getAllBookInfo()[2].
                bookTransfer.openBook(getAllBookInfo()[position]);
            }
        });


        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_books);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reload runs on the calling thread, so the spinner can be stopped
                        // right after it returns.
                        refreshAllBook();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }


    /**
     * Static so any Activity can open the picker. Without the read permission it shows a toast and
     * asks for it; Main opens the picker again once it is granted.
     */
    public static void tryOpenFile(Activity context) {

        // Only with read permission granted is the picker started; otherwise the user is told and
        // asked for it.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent chooseFile = null;
            Intent intent = null;
            try {
                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type may be picked, since the chooser title only names the expected
                // formats; CATEGORY_OPENABLE limits results to content that can be opened as a
                // stream.
                chooseFile.setType("*/*");
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                intent = Intent.createChooser(chooseFile,
                        "Select a PDF, TXT or FB2 file to Upload");
                try {
                    context.startActivityForResult(intent, OPEN_PDF_FB2_TXT_FILE);
                } catch (android.content.ActivityNotFoundException ex) {
                    // Rethrown to the outer catch, so a missing picker app is reported the same
                    // way as any other failure.
                    throw ex;
                }

            } catch (Exception e) {
                ExceptionSender.sendExceptionToDeveloper(e, context);
            }
        } else {
            Toast.makeText(context, R.string.read_perm_denied, Toast.LENGTH_SHORT).show();
            // The request code comes from Main, which receives the permission result.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Main.StringVars.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY);
        }
    }

    /**
     * ReadAnyBook reads the file with the host activity; when reading completes, the callback
     * reloads the whole list so the new book appears.
     */
    public void openPDF_FB2_TXTFile(final File file) {
        new ReadAnyBook().readBook(file, getActivity(), new PostReadingProcess() {
            @Override
            public void postRead(String bookName) {
                refreshAllBook();
            }
        });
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
        // Reloading on every resume shows books added or changed while another screen was in
        // front.
        setAllBookInfo(BookInfo.readAllBooks(getContext()));
        books.setAdapter(new BooksListAdapter(getActivity(), getAllBookInfo())); // menu to list in memory
    }

    public void fastCreateNewBook() {
        try {
            Intent intent = new Intent(getContext(), FastBookOpen.class);
            // Request code 10 tells the quick-creation result apart from code 1 used by create and
            // edit.
            startActivityForResult(intent, 10);
            getActivity().overridePendingTransition(
                    android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            ExceptionSender.sendExceptionToDeveloper(e, getContext());
        }
    }

    public void edit() {
        // The selected book is captured before the editor starts so it can be read while this
        // fragment is in the background.
        currentEditingBookInfo = getAllBookInfo()[currentListCheckPosition];
        Intent intent = new Intent(getContext(), CreateNewFile.class);
        startActivityForResult(intent, 1);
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
                    public void onClick(DialogInterface arg0, int arg1) {
                        // A book's text is the file name + ".txt" in the app's private files
                        // directory, and two preference entries share that name; a book named
                        // Notes loses Notes.txt, currentPosition_Notes and author_Notes.
                        new File(getContext().getFilesDir(),
                                getAllBookInfo()[currentListCheckPosition].getName() + ".txt").delete();

                        //Removing saved position and author:
                        SharedPreferences preferenses = getContext().getSharedPreferences
                                ("fileCurrentPositions", Context.MODE_PRIVATE);
                        SharedPreferences nameAuthor = getContext().getSharedPreferences(
                                "authors_info", Context.MODE_PRIVATE);
                        preferenses.edit().remove("currentPosition_" +
                                getAllBookInfo()[currentListCheckPosition].getName()).apply();
                        nameAuthor.edit().remove("author_" +
                                getAllBookInfo()[currentListCheckPosition].getName()).apply();
                        // The array is trimmed in memory rather than re-read, and a fresh adapter
                        // is set so rows and indices match again.
                        setAllBookInfo((BookInfo[]) removeElement(getAllBookInfo(), currentListCheckPosition));
                        books.setAdapter(new BooksListAdapter(getActivity(), getAllBookInfo()));
                    }
                });

        android.app.AlertDialog alert = ad1.create();
        alert.show();
    }

    public Object[] removeElement(BookInfo[] src, int del) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // removing; remove(int) shifts later items down, so deleting index 1 from [A, B, C] gives
        // [A, C]. An index outside the array throws IndexOutOfBoundsException.
        ArrayList<BookInfo> list = new ArrayList<BookInfo>(Arrays.asList(src));
        list.remove(del);
        // Passing a BookInfo[] to toArray makes the returned array's runtime type BookInfo[], so
        // the caller's cast holds.
        return list.toArray(new BookInfo[list.size()]);
    }

    public void refreshAllBook() {
        // Same reload as onResume; used by swipe refresh and after a picked file has been read.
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
