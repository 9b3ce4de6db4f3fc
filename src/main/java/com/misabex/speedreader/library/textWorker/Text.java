/*
 * Holds one book as an array of words and a cursor into it. newInstance reads the stored file
 * through ReadWriteFiles, splits it on whitespace and starts the cursor at the position BookInfo
 * saved. getWord then reads forward from the cursor. Text itself never stores the position; it
 * only exposes it through getCurrentPosition.
 */
package com.misabex.speedreader.library.textWorker;

import android.content.Context;

import com.misabex.speedreader.Main.StringVars;
import com.misabex.speedreader.library.readWrite.ReadWriteFiles;

import java.io.File;
import java.io.IOException;

/**
 * A loaded book: its words and the position, the index of the next word to show.
 */
public class Text {

    private final String[] words;
    private int currentPosition;

    private Text(String[] words, int currentPosition) {
        this.words = words;
        this.currentPosition = currentPosition;
    }

    /**
     * Loads "<name>.txt" and the saved position; a position past the end of a text that has since
     * become shorter starts it over. Null when the file can't be read.
     */
    public static Text newInstance(Context context, String name) {
        try {
            String text = ReadWriteFiles.readAnyFile(
                    new File(context.getFilesDir(), name + StringVars.TXT_EXTENSION).getAbsolutePath());
            // Trimming first means leading whitespace adds no empty first word: "  a\n b " gives
            // ["a", "b"].
            String[] words = text.trim().split("\\s+");
            int position = BookInfo.readPosition(context, name);
            // A saved 7 with 5 words starts at 0. A saved 3 starts at words[3], the fourth word.
            return new Text(words, position < words.length ? position : 0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Mode 1 gives the word shown last, just before the position, and stays (null at the start).
     * Modes 2 and 3 give the word at the position and move on one (null past the last word).
     */
    public Word getWord(int mode) {
        // Mode 1 reads without moving the cursor, so it can be asked for the same word again.
        if (mode == 1) {
            return currentPosition > 0 ? new Word(words[currentPosition - 1]) : null;
        }
        if (currentPosition >= words.length) {
            return null;
        }
        // The post-increment returns the word at the old position, then moves on. At 2 in "one two
        // three four" it gives "three" and leaves the cursor at 3.
        return new Word(words[currentPosition++]);
    }

    /**
     * Returns the field's own array.
     */
    public String[] getWords() {
        return words;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        // Not checked against the word count; getWord returns null for any position at or past it.
        this.currentPosition = currentPosition;
    }
}
