/*
 * Quick-reading screen that takes text from the clipboard when it opens, names it after its first
 * words, and saves it as "<name>.txt" in app-private storage when Read is pressed. A successful
 * save records the name through TextSettings.setLastBookName and finishes with result 10. Back and
 * the up arrow go through tryExit, whose Yes finishes with result 11 without saving.
 */
package com.misabex.speedreader;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.misabex.speedreader.library.readWrite.ReadWriteFiles;
import com.misabex.speedreader.library.settings.TextSettings;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FastBookOpen extends AppCompatActivity {

    Button readButton;
    Button fastClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_book_open);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView text = (TextView) findViewById(R.id.fast_text);
        final TextView name = (TextView) findViewById(R.id.fast_name);
        readButton = (Button) findViewById(R.id.fast_read_button);
        fastClear = (Button) findViewById(R.id.fast_clear_button);

        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // With an empty clipboard getPrimaryClip gives null, and the exception is swallowed,
            // leaving both fields as the layout set them. Only the first clip item is used.
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

            String textString = item.getText().toString().trim();
            text.setText(textString);

            // Words are split on single spaces, e.g. "Quick brown fox" gives the name "Quick brown
            // ..." and "Hello" gives "Hello ...". An empty string splits into one empty word,
            // giving " ...".
            String[] textWords = textString.split(" ");

            if (textWords.length > 1) {
                name.setText(textWords[0] + " " + textWords[1] + " ...");
            } else  if (textWords.length > 0) {
                name.setText(textWords[0] + " ...");
            }
        } catch (Exception e) {

        }

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the text, so only one toast appears even when both
                // are empty.
                if (name.getText().toString().equals("")) {
                    Toast.makeText(FastBookOpen.this, "Uncorrected name !", Toast.LENGTH_SHORT).show();
                } else if (text.getText().toString().equals("")) {
                    Toast.makeText(FastBookOpen.this, "Uncorrected text !", Toast.LENGTH_SHORT).show();
                } else {
                    FileOutputStream fos;
                    try {
                        // The derived name keeps its " ..." suffix, so "Quick brown ..." is saved
                        // as "Quick brown ....txt".
                        fos = getBaseContext().openFileOutput(
                                name.getText().toString() + ".txt",
                                MODE_PRIVATE);

                        // As in CreateNewFile, the text is trimmed and each whitespace run becomes
                        // one space.
                        ReadWriteFiles.write(fos,
                                text.getText().toString().trim().replaceAll("\\s+", " ")
                        );

                        TextSettings.setLastBookName(name.getText().toString());

                        // 10 tells the caller a book was saved and set as the last book; tryExit
                        // returns 11 instead.
                        setResult(10);

                        finish();
                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        // A name with a path separator, e.g. "either/or ...", is refused by
                        // openFileOutput.
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), "Write error !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        fastClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("");
            }
        });

    }

    @Override
    public void onBackPressed() {
        tryExit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            tryExit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by Back and the up arrow. The dialog can't be dismissed by Back or an outside tap; No
     * keeps the screen open and Yes finishes with 11, discarding the text.
     */
    private void tryExit(){
        AlertDialog.Builder ad1 = new AlertDialog.Builder(
                FastBookOpen.this
        );
        ad1.setMessage(getBaseContext().getString(R.string.exit_save_dialog));
        ad1.setCancelable(false);

        ad1.setNegativeButton(getBaseContext().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });

        ad1.setPositiveButton(getBaseContext().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(11);

                        finish();
                    }
                });

        AlertDialog alert = ad1.create();
        alert.show();
    }

}
