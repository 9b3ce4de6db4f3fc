/*
 * A plain data holder with no logic. Its values stay null or 0 until the setters run.
 */
package com.misabex.speedreader.library.firebaseWorker;

/**
 * One "booksInfo" entry of the online library. The database fills it through the no-argument
 * constructor and the setters, from the keys "name", "author" and "lenght".
 */
public class BookInfo {

    private String name;
    private String author;
    /**
     * The field and the accessors keep the spelling "lenght", the same as the mapped key. Renaming
     * the setter would change the name the value is mapped from.
     */
    private long lenght;

    public BookInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getLenght() {
        return lenght;
    }

    public void setLenght(long lenght) {
        this.lenght = lenght;
    }
}
