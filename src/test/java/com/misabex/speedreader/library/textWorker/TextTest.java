/*
 * Builds the reading model from books written straight into private storage, a "<name>.txt" file
 * plus a saved word index in the "fileCurrentPositions" preferences, then checks where words
 * split, what each getWord mode returns as the position moves, and how stored books are listed.
 */
package com.misabex.speedreader.library.textWorker;

import android.content.Context;

import com.misabex.speedreader.library.readWrite.ReadWriteFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The reading model's rules: positions, word splitting and the stored books.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private void store(String name, String text, int position) throws Exception {
        // commit writes the position before returning, so the next newInstance already sees it;
        // storing the same name again overwrites both the text and the index.
        ReadWriteFiles.write(app.openFileOutput(name + ".txt", Context.MODE_PRIVATE), text);
        app.getSharedPreferences("fileCurrentPositions", Context.MODE_PRIVATE).edit()
                .putInt("currentPosition_" + name, position).commit();
    }

    private static String show(Word word) {
        return word.getLeftPart() + "|" + word.getCenterLetter() + "|" + word.getRightPart();
    }

    @Test
    public void wordsSplitAroundTheirMiddleLetter() {
        // The expected centre index is (length - 1) / 2: 0 for "a", 1 for "word", and 2 for both
        // "speed" (5 letters) and "reader" (6).
        assertEquals("|a|", show(new Word("a")));
        assertEquals("w|o|rd", show(new Word("word")));
        assertEquals("re|a|der", show(new Word("reader")));
        assertEquals("sp|e|ed", show(new Word("speed")));
    }

    @Test
    public void modesMoveThroughTheWordsAsTheReaderAsks() throws Exception {
        store("Book", "one two  three\nfour", 0);
        Text text = Text.newInstance(app, "Book");
        // A double space and a newline each count as one break, so the text has four words.
        assertEquals(4, text.getWords().length);
        // From position 0: mode 1 gives null, modes 3 then 1 both give "one" and leave the
        // position at 1, and mode 2 gives "two".
        assertNull(text.getWord(1));
        assertEquals("o|n|e", show(text.getWord(3)));
        assertEquals("o|n|e", show(text.getWord(1)));
        assertEquals(1, text.getCurrentPosition());
        assertEquals("t|w|o", show(text.getWord(2)));
        text.setCurrentPosition(3);
        assertEquals("f|o|ur", show(text.getWord(3)));
        // A second mode 3 past the last word gives null and leaves the position one past the end.
        assertNull(text.getWord(3));
        assertEquals(4, text.getCurrentPosition());
    }

    @Test
    public void aSavedPositionIsKeptUnlessTheTextGotShorterAndAMissingFileGivesNull() throws Exception {
        store("Short", "a b c", 2);
        assertEquals(2, Text.newInstance(app, "Short").getCurrentPosition());
        store("Short", "a b", 2);
        // Index 2 is out of range once only two words exist, so the model falls back to 0; a name
        // with no file gives null, not an exception.
        assertEquals(0, Text.newInstance(app, "Short").getCurrentPosition());
        assertNull(Text.newInstance(app, "None"));
    }

    @Test
    public void storedBooksAreListedByNameWithAuthorAndPosition() throws Exception {
        // With no book stored the result is null, not an empty array.
        assertNull(BookInfo.readAllBooks(app));
        store("b", "x y", 1);
        store("a", "x", 0);
        // This file does not end in .txt, so it is not listed and two books remain.
        new File(app.getFilesDir(), "notes.dat").createNewFile();
        app.getSharedPreferences("authors_info", Context.MODE_PRIVATE).edit().putString("author_b", "Bo").commit();
        BookInfo[] books = BookInfo.readAllBooks(app);
        assertEquals(2, books.length);
        // Books are sorted by name, not by storage order; with no "author_a" entry the author is
        // an empty string.
        assertEquals("a", books[0].getName());
        assertEquals("", books[0].getAuthor());
        assertEquals("Bo", books[1].getAuthor());
        assertEquals(1, books[1].getCurrentPosition());
        books[1].writeNewPosition(0);
        // writeNewPosition persists the index, so a new BookInfo for "b" reads 0.
        assertEquals(0, BookInfo.newInstance(app, "b").getCurrentPosition());
    }
}
