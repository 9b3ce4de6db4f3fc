/*
 * Static helpers over java.io for the app's book files. write encodes a string as UTF-8 into a
 * stream the caller opened, readAnyFile decodes a whole file from a path, and isFileExist checks
 * the private files directory for "<name>.txt". No state is kept.
 */
package com.misabex.speedreader.library.readWrite;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Books are stored as UTF-8 text files "<name>.txt" in the app's private files directory.
 */
public class ReadWriteFiles {

    /**
     * Writes the whole text and closes the stream. A failed write is printed, not thrown, so
     * callers only handle the FileNotFoundException of opening the stream.
     */
    public static boolean write(FileOutputStream fos, String text) {
        // The writer wraps fos, so closing it at the end of the block also closes fos, whether or
        // not the write succeeded.
        try (Writer writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
            writer.write(text);
            // The close runs after this value is chosen. If closing throws, the catch runs and
            // returns false instead, so true means the text was written and the stream closed.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes the whole file as UTF-8 and returns it as one string. A missing or unreadable file
     * throws IOException to the caller.
     */
    public static String readAnyFile(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            char[] buffer = new char[8192];
            int count;
            // read gives -1 at the end and may fill less than the whole buffer, so only count
            // chars are appended each time.
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
        }
        return sb.toString();
    }

    public static boolean isFileExist(Context context, String name) {
        // The name comes without ".txt". A missing entry, or a directory of that name, gives
        // false.
        return new File(context.getFilesDir(), name + ".txt").isFile();
    }
}
