/*
 * Lists the book entries stored under the Firebase Realtime Database node "booksInfo" and
 * downloads a chosen book's text from Firebase Storage. A value listener rebuilds booksInfo and a
 * fresh adapter on each change, so list positions index straight into booksInfo. A tap or the
 * context menu's Download stores the entry in bookInfo and calls tryWriteBook. That method checks
 * the local library for a book of the same name and, after an optional Replace prompt, passes the
 * entry to writeBookToStorage. The author goes into the shared "authors_info" preferences, and
 * "books/<name>.txt" is fetched into the app's files directory.
 */
package com.misabex.speedreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.misabex.speedreader.library.firebaseWorker.BookInfo;
import com.misabex.speedreader.library.firebaseWorker.BooksInfoFirebaseListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadBookList extends AppCompatActivity {

    private ProgressBar mProgressBar;

    /**
     * Entries from the latest database snapshot in display order, or as trimmed by "Delete from
     * list". Each adapter is built from this list, so adapter positions match its indexes.
     */
    private ArrayList<BookInfo> booksInfo;

    private ListView booksInfoListView;

    private DatabaseReference mBooksInfoReference;

    /**
     * The one listener on "booksInfo"; refreshData replaces it and onDestroy removes it.
     */
    private ValueEventListener booksInfoListener;

    /**
     * The entry chosen by a tap or the context menu. tryWriteBook reads it, and so does the Yes
     * button of its Replace dialog when clicked.
     */
    BookInfo bookInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_book_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        booksInfoListView = (ListView) findViewById(R.id.booksInfoListView);

        // Each child of the "booksInfo" node at the database root is one book entry.
        mBooksInfoReference = FirebaseDatabase.getInstance().getReference().child("booksInfo");

        refreshData();

        registerForContextMenu(booksInfoListView);


        booksInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // i is the adapter position, which equals the index in booksInfo.
                bookInfo = booksInfo.get(i);

                tryWriteBook();
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshData();
                // The spinner is stopped at once; the new data arrives later through the listener.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void refreshData() {
        // The listener fires now and on each later change of "booksInfo". A swipe refresh removes
        // the one before, so only one is ever listening.
        if (booksInfoListener != null) {
            mBooksInfoReference.removeEventListener(booksInfoListener);
        }
        booksInfoListener = mBooksInfoReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The progress bar shown in onCreate is hidden once the first snapshot arrives.
                // onCancelled leaves it visible.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);

                // The list is rebuilt from scratch on each snapshot, so a row removed with "Delete
                // from list" comes back with the next one.
                booksInfo = new ArrayList<BookInfo>();

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Each child is mapped onto the Firebase-side BookInfo by getValue, in the
                    // snapshot's child order.
                    BookInfo post = child.getValue(BookInfo.class);
                    booksInfo.add(post);
                }

                BooksInfoFirebaseListAdapter booksInfoFirebaseListAdapter = new BooksInfoFirebaseListAdapter(
                        DownloadBookList.this,
                        booksInfo.toArray(new BookInfo[booksInfo.size()])
                );
                booksInfoListView.setAdapter(booksInfoFirebaseListAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(DownloadBookList.this, "Database connect error. Try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // booksInfoListener is always set by the refreshData call in onCreate, so it is non-null
        // here.
        mBooksInfoReference.removeEventListener(booksInfoListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Position of the long-pressed row, stored when the menu opens and read when one of its items
     * is picked.
     */
    int currentListCheckPosition;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        switch (v.getId()) {
            case R.id.booksInfoListView: {


                // Group 1 with item ids 1 and 2 is what onContextItemSelected matches; the order
                // argument 0 keeps them in insertion order.
                menu.add(1, 1, 0, "Download");// groupId, itemId, order, title
                menu.add(1, 2, 0, "Delete from list");// groupId, itemId, order, title

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                currentListCheckPosition = info.position;

            }

            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getGroupId()) {
            case 1:

                switch (item.getItemId()) {
                    case 1:

                        bookInfo = booksInfo.get(currentListCheckPosition);

                        tryWriteBook();

                        return super.onContextItemSelected(item);

                    case 2:

                        // Removes the row only from the local list and rebuilds the adapter; the
                        // database node is not changed.
                        booksInfo.remove(currentListCheckPosition);

                        BooksInfoFirebaseListAdapter booksInfoFirebaseListAdapter = new BooksInfoFirebaseListAdapter(
                                DownloadBookList.this,
                                booksInfo.toArray(new BookInfo[booksInfo.size()])
                        );
                        booksInfoListView.setAdapter(booksInfoFirebaseListAdapter);

                        return super.onContextItemSelected(item);
                    default:
                        return super.onContextItemSelected(item);
                }
        }
        return super.onContextItemSelected(item);
    }

    private void tryWriteBook() {

        // Local library books are a different BookInfo type, from textWorker. Only names are
        // compared, exactly and case-sensitively, against the chosen entry.
        com.misabex.speedreader.library.textWorker.BookInfo[] bookInfos
                = com.misabex.speedreader.library.textWorker.BookInfo.readAllBooks(
                getBaseContext()
        );

        for (com.misabex.speedreader.library.textWorker.BookInfo bi : bookInfos) {
            if (bi.getName().equals(bookInfo.getName())) {
                // On the first name match the user decides: Yes overwrites the local copy and No
                // does nothing. The return skips the direct write below.
                AlertDialog.Builder ad1 = new AlertDialog.Builder(
                        DownloadBookList.this
                );
                ad1.setMessage("This book are exist now. Replace ?");
                ad1.setTitle("Replace book");
                ad1.setCancelable(false);

                ad1.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });

                ad1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        writeBookToStorage(bookInfo);

                    }
                });

                AlertDialog alert = ad1.create();
                alert.show();

                return;
            }

        }

        writeBookToStorage(bookInfo);
    }

    private void writeBookToStorage(BookInfo bookInfo) {

        // getFile below completes asynchronously, so the bar shown here is hidden again at the end
        // of this method, before the download finishes. The listeners only show toasts.
        mProgressBar.setVisibility(ProgressBar.VISIBLE);

        Toast.makeText(
                DownloadBookList.this,
                "Download book : " + bookInfo.getName(),
                Toast.LENGTH_SHORT
        ).show();

        StorageReference bucketReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://books-bucket.example");
        StorageReference currentStorageReference = bucketReference.child("books");

        try {
            // The local path is the book name plus ".txt" in the files directory, the same place
            // CreateNewFile reads and writes.
            File localFile = new File(getBaseContext().getFilesDir(),
                    bookInfo.getName() + ".txt");

            // Refuses a name whose path leaves the files directory, e.g. "../x", before any
            // preference or file is written.
            if (!isInsideDirectory(getBaseContext().getFilesDir(), localFile)) {
                Toast.makeText(
                        DownloadBookList.this,
                        "Download book error",
                        Toast.LENGTH_SHORT
                ).show();
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                return;
            }

            // The author is stored before the download starts, so it is kept even when the
            // download later fails.
            SharedPreferences prefs = getBaseContext()
                    .getSharedPreferences(
                            "authors_info",
                            getBaseContext().MODE_PRIVATE);

            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("author_" + bookInfo.getName(), bookInfo.getAuthor());
            ed.commit();

            final BookInfo finalBookInfo = bookInfo;
            // Fetches "<name>.txt" under the "books" folder of the bucket into localFile. The
            // listeners only report success or failure with a toast.
            currentStorageReference.child(finalBookInfo.getName() + ".txt").getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            Toast.makeText(
                                    DownloadBookList.this,
                                    "Download successful !",
                                    Toast.LENGTH_SHORT
                            ).show();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle any errors
                            Toast.makeText(
                                    DownloadBookList.this,
                                    "Download book error",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    });

        } catch (Exception e) {
            // Also reached when getCanonicalPath in isInsideDirectory throws IOException; the
            // exception text is shown as a toast.
            Toast.makeText(
                    this,
                    e.toString(),
                    Toast.LENGTH_SHORT
            ).show();
        }

        mProgressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops a sibling such as "files2" from matching a base of "files". E.g. with base
     * "/x/files/", "/x/files/a.txt" passes, while "/x/files/../a.txt" resolves to "/x/a.txt" and
     * fails.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
