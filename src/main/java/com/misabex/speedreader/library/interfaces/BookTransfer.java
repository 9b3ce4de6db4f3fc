package com.misabex.speedreader.library.interfaces;

import com.misabex.speedreader.library.textWorker.BookInfo;

/**
 * Passes a book to the implementing component.
 */
public interface BookTransfer {

    /**
     * Opens the given book
     * @param _book - BookInfo instance
     */
    void openBook(BookInfo _book);
}
