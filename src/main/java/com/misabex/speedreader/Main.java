/*
 * Hosts the reader's one screen: a navigation drawer plus a content area that shows either the
 * Text reading fragment or the Books list fragment. currentFragmentNumber records which one is
 * shown and drives the options menu, the back key, pausing on drawer moves and fragment switches.
 * On create it loads stored settings, seeds two default books when none exist, then opens the last
 * book in Text. Books hands a chosen book back through a BookTransfer callback into
 * openTextFragment, and results from book creation and file picking return through
 * onActivityResult to refresh the list.
 */
package com.misabex.speedreader;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.honu.aloha.WelcomeHelper;
import com.misabex.speedreader.library.exceptionWorker.ExceptionSender;
import com.misabex.speedreader.library.interfaces.BookTransfer;
import com.misabex.speedreader.library.readWrite.ReadWriteFiles;
import com.misabex.speedreader.library.settings.TextSettings;
import com.misabex.speedreader.library.textWorker.BookInfo;

import java.io.File;

import layout.Books;
import layout.Text;

public class Main extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Constants shared across the app: preference store names and key names, default book names,
     * the text file extension, store and share strings, and a permission request code.
     */
    public static class StringVars {
        public static final String DELIMETER_SPEED = " / ";
        public static final String SPEED_READER_LINK = "SpeedReader : https://play.google.com/store/apps/details?id=com.example.speedreader";
        public static final String AUTHORS_INFO_SHARED_PREFERENCES_NAME = "authors_info";
        public static final String FILE_CURRENT_POSITIONS_SHARED_PREFERENCES_NAME = "fileCurrentPositions";

        public static final String CURRENT_POSITION = "currentPosition_";
        public static final String AUTHOR = "author_";

        /**
         * These two names are joined with TXT_EXTENSION in checkFirstBook to name the files seeded
         * on first start.
         */
        public static final String DEFAULT_BOOK_NAME_1 = "RSVP method";
        public static final String DEFAULT_BOOK_NAME_2 = "To be or not to be";
        public static final String TXT_EXTENSION = ".txt";

        public static final String TEXT_SIZE_KEY = "text_size";
        public static final String TEXT_SPEED_KEY = "text_speed";
        public static final String CENTER_LETTER_COLOR_KEY = "center_letter_color";
        public static final String TEXT_COLOR_KEY = "text_color";
        public static final String IS_NIGHT_MODE_KEY = "is_night_mode";
        public static final String LAST_BOOK_KEY = "last_book";
        public static final String START_STOP_AS_CLICK_KEY = "start_stop_as_click";

        public static final String MARKET_DETAILS_ID_COM_EXAMPLE_ANDROID = "market://details?id=com.example.android";
        public static final String DOT = ".";
        public static final String EMPTY_STRING = "";

        /**
         * Request code that onRequestPermissionsResult compares against before retrying the
         * pending file open.
         */
        public static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY = 1171;
    }

    /**
     * Stays null until openBooksFragment first runs; onBackPressed checks for null before
     * returning to the list.
     */
    private Books books;
    /**
     * Current reading fragment; openTextFragment replaces it with a new instance whenever it is
     * asked for a different book name.
     */
    private Text text;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;

    private GoogleApiClient mGoogleApiClient;
    private FirebaseUser mFirebaseUser;
    private String mUsername;
    private FirebaseAuth mFirebaseAuth;

    private FragmentManager fragmentManager;

    /**
     * 0 while Text is shown, 1 while Books is shown, -1 before any fragment has been opened; with
     * -1 onCreateOptionsMenu inflates no menu of its own.
     */
    private int currentFragmentNumber = -1;

    /**
     * Loaded ahead of time so it can be shown at once when the user switches fragments or opens a
     * book.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The intro is started on top of this activity, and the setup below still runs, so the
        // main screen is ready when the intro closes.
        if (WelcomeHelper.isWelcomeRequired(getBaseContext())) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        //Keep screen always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Opening the drawer pauses reading and closing it resumes it, but only while the Text
        // fragment is the one on screen.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu so that it matches whichever fragment is shown after
                // the drawer closes.
                invalidateOptionsMenu();
                if (currentFragmentNumber == 0)
                    text.endOfPause();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (currentFragmentNumber == 0)
                    text.startOfPause();
            }
        };
        drawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Check and reload files settings
        TextSettings.setContext(getBaseContext());
        // TextSettings needs its context set before refreshSettings reloads stored values, and
        // openTextFragment below reads the last book name from them, so this order is required.
        TextSettings.refreshSettings();

        // Default books must exist before openTextFragment, which falls back to the first stored
        // book when the last one is missing.
        checkFirstBook();

        fragmentManager = getSupportFragmentManager();
        // This also sets currentFragmentNumber to 0, so the options menu built afterwards inflates
        // the text menu.
        openTextFragment(TextSettings.getLastBookName());
        navigationView.setCheckedItem(R.id.current_book_item);

        mInterstitialAd = new InterstitialAd(getBaseContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Requesting a fresh ad whenever one is closed keeps an ad loading for the next switch.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The load runs asynchronously; isLoaded stays false until it finishes, so callers that check
     * it simply skip the ad in the meantime.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Back first closes an open drawer; from the text view it returns to the book list, but only
     * if that list was created before; in every other case the default behavior finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentFragmentNumber == 0 && books != null) {
            //Before open list and exit
            openBooksFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is picked by the fragment on screen; for -1 nothing is inflated here
        // and only the superclass menu remains.
        switch (currentFragmentNumber) {
            case 0: //Text fragment is open
                getMenuInflater().inflate(R.menu.text_settings, menu);
                break;
            case 1: //Not text fragment is open
                getMenuInflater().inflate(R.menu.books_settings, menu);
                break;
            default:
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // Each item goes to the fragment that owns the action; the settings branch returns early,
        // while every other path falls through to the superclass.
        if (id == R.id.action_move_to_start) {
            text.moveToStartMenuClick();
        } else if (id == R.id.action_move_to_end) {
            text.moveToEndMenuClick();
        } else if (id == R.id.action_start_pause) {
            text.startPauseMenuClick();
        } else if (id == R.id.action_settings) {
            //Open preferences, press on text
            if (currentFragmentNumber == 0) {
                //If text is play off play
                text.startOfPause();
            }
            // Returns true directly, so unlike the other branches the superclass never sees this
            // item.
            startActivity(new Intent(this, PreferencesActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return result;
        } else if (id == R.id.action_add_book) {
            //Open book creating window
            //Rewrite instead of editing
            Intent intent = new Intent(getBaseContext(), CreateNewFile.class);
            Books.currentEditingBookInfo = null;
            // Request code 1 is handled in onActivityResult by refreshing the book list.
            startActivityForResult(intent, 1);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.action_add_fast_book) {
            //Now open fast book creator
            books.fastCreateNewBook();
        } else if (id == R.id.action_download_book) {
            // Offers the pro version; if no store app can open the market URI, the
            // ActivityNotFoundException is reported instead of crashing.
            new AlertDialog.Builder(this)
                    .setTitle(getBaseContext().getResources().getString(R.string.pro_version))
                    .setMessage(R.string.get_pro_version)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=com.example.speedreaderpro"));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(getResources().getDrawable(R.mipmap.buy_pro_version))
                    .show();
        }

        // The superclass result replaces the initial true, so handled items report whatever the
        // superclass returns.
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0, 1 and 10 refresh the list. Code 10 then reopens the last book from a posted
        // runnable, so the fragment transaction runs after this callback returns. Code 100 is a
        // file returned by the picker. Books starts 1 and 10 from the fragment, which puts its own
        // index in the upper 16 bits, so only the lower 16 are matched.
        switch (requestCode & 0xffff) {
            case 0:
                books.refreshAllBook();
                break;
            //Return from book creating window
            case 1:
                books.refreshAllBook();
                break;
            case 10:
                books.refreshAllBook();
                new Handler().post(new Runnable() {
                    public void run() {
                        openTextFragment(TextSettings.getLastBookName());
                    }
                });
                break;
            //Open selected file
            case Books.OPEN_PDF_FB2_TXT_FILE:
                if (resultCode == RESULT_OK) {
                    // getRealPathFromURI turns the returned content URI into a file path that
                    // Books can open.
                    File myFile = new File(getRealPathFromURI(data.getData()));
                    books.openPDF_FB2_TXTFile(myFile);
                } else {
                    // When the picker does not report RESULT_OK, the same open is tried inside a
                    // try, so any failure, such as an absent data intent, is reported rather than
                    // thrown.
                    try {
                        File myFile = new File(getRealPathFromURI(data.getData()));
                        books.openPDF_FB2_TXTFile(myFile);
                    } catch (Exception e) {
                        ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Exactly one permission is expected.
        if (requestCode == StringVars.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //Permission granted, try to open the file again
            Books.tryOpenFile(this);
        }
        // The superclass is called for every request code, so fragments still receive their own
        // permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Turns a content URI into a file path through the DATA column of the first row. When the
     * provider returns no cursor, no row or no DATA value, the URI's own path is used.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            // getColumnIndex returns -1 when the provider has no DATA column, and the idx check
            // covers that case.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = hasRow && idx >= 0 ? cursor.getString(idx) : null;
            // The cursor is closed before returning on every path where one was obtained.
            cursor.close();
            return result == null ? contentURI.getPath() : result;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the book list gets Edit (id 1) and Delete (id 2) in group 1, which is what
        // onContextItemSelected switches on.
        if (v.getId() == R.id.books_listView) {
            menu.add(1, 1, 0, getBaseContext().getString(R.string.edit));
            menu.add(1, 2, 0, getBaseContext().getString(R.string.delete));
            //Save current selected postion to edit or delete
            Books.currentListCheckPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The chosen row is compared by name with the book open in text, and editing or deleting
        // that open book is refused with a toast. Delete is also refused while only one book
        // exists, so openTextFragment's fallback to index 0 always has a book.
        switch (item.getGroupId()) {
            case 1:
                switch (item.getItemId()) {
                    case 1:
                        //edit
                        //If book is already open - explain that
                        if (books.getAllBookInfo()[Books.currentListCheckPosition].getName().equals(text.getBookInfo().getName()))
                            Toast.makeText(this, getBaseContext().getString(R.string.now_you_read), Toast.LENGTH_SHORT).show();
                        else {
                            //If book close edit it
                            books.edit();
                        }
                        break;
                    case 2:
                        //delete
                        //If exist only one don't delete
                        if (BookInfo.readAllBooks(getBaseContext()).length == 1)
                            Toast.makeText(this, getBaseContext().getString(R.string.last_book), Toast.LENGTH_SHORT).show();
                        else //If book is already open - explain that
                            if (books.getAllBookInfo()[Books.currentListCheckPosition].getName().equals(text.getBookInfo().getName()))
                                Toast.makeText(this, getBaseContext().getString(R.string.now_you_read), Toast.LENGTH_SHORT).show();
                            else
                                books.delete();
                        break;
                }
                break;
        }

        // Always passes through to the superclass, even for items handled above.
        return super.onContextItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Choosing a different fragment shows a loaded interstitial first; choosing the one
        // already shown changes nothing except closing the drawer.
        if (id == R.id.current_book_item) {
            if (currentFragmentNumber != 0) {
                //Show interstitial
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                //Open text window
                fragmentManager.beginTransaction()
                        .replace(R.id.main_context, text)
                        .commit();
                currentFragmentNumber = 0;
            }
        } else if (id == R.id.books_item) {
            if (currentFragmentNumber != 1) {
                //Show interstitial
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                //Open books list window
                openBooksFragment();
                currentFragmentNumber = 1;
            }
        } else if (id == R.id.rate_this_app) {
            showRateThisAppTypeDialog();
        } else if (id == R.id.nav_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = getBaseContext().getString(R.string.join_to_us) + " " + StringVars.SPEED_READER_LINK;
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getBaseContext().getString(R.string.welcome));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getBaseContext().getString(R.string.share)));
        } else if (id == R.id.nav_send) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The shared message puts the current speed setting from TextSettings between two
            // string resources, followed by the store link.
            String shareBody = getBaseContext().getString(R.string.hello) +
                    TextSettings.getTextSpeed() + getBaseContext().getString(R.string.word_per_minnute) + StringVars.SPEED_READER_LINK;
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getBaseContext().getString(R.string.attainment));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getBaseContext().getString(R.string.send)));
        } else if (id == R.id.pro_version_advantages) {
            startActivity(new Intent(this, AboutProVersion.class));
        } else if (id == R.id.buy_pro_version) {
            // Any exception from starting the store is caught and reported, not only a missing
            // activity.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.example.speedreaderpro"));
                startActivity(i);
            } catch (Exception e) {
                ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
            }
        } else if (id == R.id.pp) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.terms.example/terms/speedreader.html"));
                startActivity(browserIntent);
            } catch (Exception e) {
                ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
            }
        }

        // The drawer closes after every item, whether or not it changed the view; returning true
        // marks the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A good rating opens the store listing, while a bad rating opens an email draft to support.
     */
    private void showRateThisAppTypeDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog))
                .setTitle(R.string.rate_app)
                .setIcon(R.mipmap.rate_this_app)
                .setMessage(R.string.how_you_rate_this_app)

                .setPositiveButton(R.string.good_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Open google play
                        rateInGooglePlay();
                    }
                })

                .setNegativeButton(R.string.bad_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Open mail
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@speedreader.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fast Reader " + getBaseContext().getString(R.string.problem));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.problem_in) + " Fast Reader app.\n\n");
                        // Setting the type a second time replaces text/plain with message/rfc822,
                        // so the chooser lists email apps.
                        emailIntent.setType("message/rfc822");
                        try {
                            startActivity(Intent.createChooser(emailIntent, getBaseContext().getString(R.string.send_email_using)));
                        } catch (android.content.ActivityNotFoundException ex) {
                            // When no email app is installed, a toast is shown instead of a crash.
                            Toast.makeText(getBaseContext(), R.string.no_email_installed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })

                .show();
    }

    private void rateInGooglePlay() {
        // Opens this package's store page through the market scheme; if nothing handles that
        // scheme, the same listing is opened through the web address.
        Uri uri = Uri.parse("market://details?id="
                + getBaseContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Open the store as a separate document without history
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getBaseContext().getPackageName())));
        }
    }

    //Open regular text fragment
    public void openTextFragment(String name) {
        //if don't exist yet
        if (text == null || !text.getBookInfo().getName().equals(name)) {
            // A new Text is built only when none exists yet or its book name differs from name;
            // calling again with the same name reuses the instance.
            text = new Text();
            //if not exist this book
            if (!ReadWriteFiles.isFileExist(getBaseContext(), name)) {
                text.setBookInfo(BookInfo.newInstance(getBaseContext(),
                        BookInfo.readAllBooks(getBaseContext())[0].getName()));
                TextSettings.setLastBookName(BookInfo.readAllBooks(getBaseContext())[0].getName());
            } else {
                text.setBookInfo(BookInfo.newInstance(getBaseContext(),
                        name));
                // Saving the name lets the next onCreate reopen this same book.
                TextSettings.setLastBookName(name);
            }
        }

        // State, drawer check and fragment swap run on every call, including when the existing
        // instance was reused.
        currentFragmentNumber = 0;
        navigationView.setCheckedItem(R.id.current_book_item);

        fragmentManager.beginTransaction()
                .replace(R.id.main_context, text)
                .commit();
    }

    private void openBooksFragment() {
        // The list fragment and its callback are created only once; later calls just show the same
        // instance again.
        if (books == null) {
            books = new Books();
            books.setBookTransfer(new BookTransfer() {
                @Override
                public void openBook(BookInfo bookInfo) {
                    // A book tapped in the list shows a loaded interstitial, rebuilds the options
                    // menu for the text view and opens that book through openTextFragment.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    invalidateOptionsMenu();
                    navigationView.setCheckedItem(R.id.current_book_item);
                    openTextFragment(bookInfo.getName());
                }
            });
        }

        currentFragmentNumber = 1;

        fragmentManager.beginTransaction()
                .replace(R.id.main_context, books)
                .commit();
    }

    private void checkFirstBook() {
        // A null result from readAllBooks is taken as the first start, and two default books are
        // written to private files named from the default names plus .txt.
        if (BookInfo.readAllBooks(getBaseContext()) == null) {
            //This is the first start - create and save 2 book
            try {
                ReadWriteFiles.write(openFileOutput(StringVars.DEFAULT_BOOK_NAME_1
                                + StringVars.TXT_EXTENSION, MODE_PRIVATE),
                        getResources().getString(R.string.default_book_text));
                ReadWriteFiles.write(openFileOutput(StringVars.DEFAULT_BOOK_NAME_2
                                + StringVars.TXT_EXTENSION, MODE_PRIVATE),
                        getResources().getString(R.string.to_be_or_not_to_be));
            } catch (Exception e) {
                // A write failure is reported and startup continues, so openTextFragment may still
                // find no book to fall back to.
                ExceptionSender.sendExceptionToDeveloper(e, getBaseContext());
            }
        }
    }

}
