/*
 * Holds one static name helper, which ReadAnyBook uses to name stored PDF books and the argument
 * it passes to postRead.
 */
package com.misabex.speedreader.library.filesWorker;

public class FileChooser {

    /**
     * The name without its last extension: "book.fb2" gives "book", "a.b.pdf" gives "a.b"; a name
     * without a dot, or with one only in front, comes back as it is.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
