/*
 * Activity for entering a new book or editing an existing one, judged by whether the static
 * Books.currentEditingBookInfo is set when onCreate runs. On Apply, the text is saved as
 * "<name>.txt" in app-private storage with whitespace collapsed. The author goes into the
 * "authors_info" preferences under "author_<name>". The activity then finishes with result 0 after
 * a create or 1 after an edit. Back, the up arrow and the invalid-data dialog all leave through a
 * Yes/No dialog that returns RESULT_OK without saving anything.
 */
package com.misabex.speedreader;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.misabex.speedreader.library.readWrite.ReadWriteFiles;
import com.misabex.speedreader.library.textWorker.BookInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import layout.Books;

public class CreateNewFile extends AppCompatActivity {

    private Button apply;

    /**
     * Result code for a successful save: 0 when creating, 1 when editing, set at the end of
     * onCreate before any click can read it. The starting -1 equals RESULT_OK, the code the
     * leave-without-saving paths return.
     */
    private int resCode = -1;

    private EditText name;
    private EditText author;
    private EditText text;
    private Button pasteButton;
    private Button clearTextButton;

    /**
     * Null when creating; in edit mode it is the BookInfo taken from Books.currentEditingBookInfo,
     * whose name locates the file to load.
     */
    private BookInfo currentBookInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_file);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (EditText) findViewById(R.id.edit_enter_bookName);
        author = (EditText) findViewById(R.id.edit_enter_author);
        text = (EditText) findViewById(R.id.fast_text);

        apply = (Button) findViewById(R.id.button_apply_add_book);
        pasteButton = (Button) findViewById(R.id.paste_button);
        clearTextButton = (Button) findViewById(R.id.fast_clear_button);

        // Fields start empty; in edit mode they are filled again at the end of onCreate.
        name.setText("");
        author.setText("");
        text.setText("");

        apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only an empty name or empty text is refused; an empty author is accepted and
                // saved as an empty string.
                if (null == name.getText().toString()
                        || name.getText().toString().length() == 0
                        || null == author.getText().toString()
                        || null == text.getText().toString()
                        || text.getText().toString().length() == 0) {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(
                            CreateNewFile.this);
                    ad1.setMessage(getBaseContext().getString(
                            R.string.data_uncorrected));
                    ad1.setCancelable(false);

                    ad1.setNegativeButton(getBaseContext()
                            .getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });

                    // Yes leaves without saving and returns RESULT_OK; No only closes the dialog
                    // so the user can correct the fields.
                    ad1.setPositiveButton(getBaseContext().getString(
                            R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                    AlertDialog alert = ad1.create();
                    alert.show();
                    return;
                }

                FileOutputStream fos;
                try {
                    // The file goes into the app's files directory under the name as typed plus
                    // ".txt", replacing any file of that name. In edit mode a changed name writes
                    // a new file under the new name.
                    fos = getBaseContext().openFileOutput(
                            name.getText().toString() + ".txt", MODE_PRIVATE);

                    // Text is trimmed and every whitespace run, line breaks included, becomes one
                    // space, e.g. "  a", two line breaks, then " b " is saved as "a b".
                    ReadWriteFiles.write(
                            fos,
                            text.getText().toString().trim()
                                    .replaceAll("\\s+", " ")
                    );

                    SharedPreferences prefs = getBaseContext()
                            .getSharedPreferences(
                                    "authors_info",
                                    getBaseContext().MODE_PRIVATE
                            );

                    SharedPreferences.Editor ed = prefs.edit();
                    // The author is kept apart from the file, keyed by "author_" plus the book
                    // name, in the same preferences file DownloadBookList writes. commit stores it
                    // synchronously, so it is in place before finish.
                    ed.putString(
                            "author_" + name.getText().toString(),
                            author.getText().toString()
                    );
                    ed.commit();

                    // Built only when creating; in edit mode the existing BookInfo is left as it
                    // is. The count is taken from the text as saved, e.g. "one\n\n two" gives 2.
                    if (currentBookInfo == null) {
                        currentBookInfo = new BookInfo(
                                name.getText().toString(),
                                author.getText().toString(),
                                0,
                                text
                                        .getText()
                                        .toString()
                                        .trim()
                                        .replaceAll("\\s+", " ")
                                        .split(" ").length
                        );
                    }

                    // Lets the caller tell a created book (0) from an edited one (1).
                    setResult(resCode);
                    finish();
                } catch (FileNotFoundException | IllegalArgumentException e) {
                    // A name with a path separator, e.g. "A/B", is refused by openFileOutput.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(),
                            getBaseContext().getString(R.string.write_error),
                            Toast.LENGTH_LONG
                    ).show();
                }

            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(
                            CLIPBOARD_SERVICE);
                    // With an empty clipboard getPrimaryClip gives null; that exception or any
                    // other is swallowed and the text is left unchanged. Only the first clip item
                    // is used.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    text.setText(item.getText());
                } catch (Exception e) {

                }

            }
        });

        clearTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                text.setText("");
            }
        });

        // The click listeners above read currentBookInfo and resCode only when clicked, so setting
        // them here, after registration, still takes effect before any click.
        currentBookInfo = Books.currentEditingBookInfo;
        if (currentBookInfo == null) {
            resCode = 0;// вызвалась для создания нового файла
        } else {
            resCode = 1;// Вызвалось для редактоирования файла

            name.setText(currentBookInfo.getName());
            author.setText(currentBookInfo.getAuthor());
            try {
                // Loads the saved text from the files directory openFileOutput writes to. If
                // reading fails, the stack trace is printed and the text field stays empty.
                text.setText(ReadWriteFiles.readAnyFile(
                        new File(getBaseContext().getFilesDir(), currentBookInfo.getName() + ".txt").getAbsolutePath()
                ));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only leaves through Yes, which returns RESULT_OK without
        // saving. setCancelable(false) stops the dialog being dismissed by Back or an outside tap.
        AlertDialog.Builder ad1 = new AlertDialog.Builder(CreateNewFile.this);
        ad1.setMessage(getBaseContext().getString(R.string.exit_save_dialog));
        ad1.setCancelable(false);

        ad1.setNegativeButton(getBaseContext().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        ad1.setPositiveButton(getBaseContext().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        AlertDialog alert = ad1.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shows the same exit dialog as Back. The super call's result is returned in
        // either case.
        if (item.getItemId() == android.R.id.home) {
            AlertDialog.Builder ad1 = new AlertDialog.Builder(CreateNewFile.this);
            ad1.setMessage(getBaseContext().getString(R.string.exit_save_dialog));
            ad1.setCancelable(false);

            ad1.setNegativeButton(getBaseContext().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            ad1.setPositiveButton(getBaseContext().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

            AlertDialog alert = ad1.create();
            alert.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
