/*
 * Builds read-only snapshots of stored books. readAllBooks lists the files directory, keeps the
 * names ending in the text extension and makes one BookInfo per name through newInstance.
 * newInstance reads the author and the saved position from their two preference files.
 * writeNewPosition stores a new position and needs the context that only newInstance sets. Text
 * uses readPosition to start a loaded book where it was left.
 */
package com.misabex.speedreader.library.textWorker;

import android.content.Context;
import android.content.SharedPreferences;

import com.misabex.speedreader.Main.StringVars;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A stored book: its file "<name>.txt" in the files directory, its author in the "authors_info"
 * preferences and its reading position in "fileCurrentPositions". The words themselves are read
 * by Text.
 */
public class BookInfo {

    /**
     * Fixed at creation. A later writeNewPosition changes the stored value but not currentPosition
     * here.
     */
    private final String name;
    private final String author;
    private final int currentPosition;

    /**
     * Set only by newInstance. An object built with the public constructor has no context, so
     * writeNewPosition needs an object made by newInstance.
     */
    private Context context;

    /**
     * The word count is not kept: nothing reads it, and the books list counts each book's words
     * itself, off the UI thread, so stored books are listed without reading their texts.
     */
    public BookInfo(String name, String author, int currentPosition, int words) {
        this.name = name;
        this.author = author;
        this.currentPosition = currentPosition;
    }

    public static BookInfo newInstance(Context context, String name) {
        // A book with no stored author gets StringVars.EMPTY_STRING, and one with no stored
        // position gets 0. The word count is passed as 0.
        BookInfo bookInfo = new BookInfo(name,
                context.getSharedPreferences(StringVars.AUTHORS_INFO_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                        .getString(StringVars.AUTHOR + name, StringVars.EMPTY_STRING),
                readPosition(context, name),
                0);
        bookInfo.context = context;
        return bookInfo;
    }

    /**
     * One BookInfo for each "<name>.txt" in the files directory, ordered by name so that list
     * positions stay stable; null when there is no book at all.
     */
    public static BookInfo[] readAllBooks(Context context) {
        // listFiles gives null when the directory can't be listed; that case is handled the same
        // as an empty directory.
        File[] files = context.getFilesDir().listFiles();
        ArrayList<String> names = new ArrayList<String>();
        if (files != null) {
            for (File file : files) {
                // Only plain files ending in the extension count. "Alpha.txt" gives "Alpha" by
                // cutting the extension's length off the end.
                if (file.isFile() && file.getName().endsWith(StringVars.TXT_EXTENSION)) {
                    names.add(file.getName().substring(0,
                            file.getName().length() - StringVars.TXT_EXTENSION.length()));
                }
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        String[] sorted = names.toArray(new String[names.size()]);
        // Natural String order, which is case-sensitive: "Beta" sorts before "alpha".
        Arrays.sort(sorted);
        BookInfo[] books = new BookInfo[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            books[i] = newInstance(context, sorted[i]);
        }
        return books;
    }

    /**
     * Keyed by CURRENT_POSITION plus the book name, so each book has its own entry; the result is
     * 0 when none is stored. Package-private so that Text can use it.
     */
    static int readPosition(Context context, String name) {
        return positions(context).getInt(StringVars.CURRENT_POSITION + name, 0);
    }

    public void writeNewPosition(int position) {
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        positions(context).edit().putInt(StringVars.CURRENT_POSITION + name, position).apply();
    }

    private static SharedPreferences positions(Context context) {
        return context.getSharedPreferences(StringVars.FILE_CURRENT_POSITIONS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
