package com.misabex.speedreader.lib.bookFileReading.interfaces;

/**
 * Told by ReadAnyBook, on the UI thread, that a book has been read and saved.
 */
public interface PostReadingProcess {

    /**
     * @param bookName - the name the book was saved under, without ".txt"
     */
    void postRead(String bookName);
}
