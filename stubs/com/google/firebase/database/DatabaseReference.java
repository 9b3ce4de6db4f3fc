// Stand-in for the realtime database client: a path in the JSON document that FirebaseDatabase
// names. A listener gets the value there, or onCancelled when the document can't be read, after
// the call returns and on the main thread, as the real client calls it. A listener removed before
// then gets nothing.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DatabaseReference {

    private final String[] path;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        // In this stub a pathString that holds slashes stays a single key, while the real child
        // splits it into nested keys.
        childPath[path.length] = pathString;
        return new DatabaseReference(childPath);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        try {
            Object value = new JSONObject(readDocument());
            for (String key : path) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value);
            // The listener gets one call with the document as read now; the real client calls it
            // again on every later change until it is removed.
            mainThread.postAtTime(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            }, listener, SystemClock.uptimeMillis());
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError("Database can't be read: " + e.getMessage());
            mainThread.postAtTime(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            }, listener, SystemClock.uptimeMillis());
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mainThread.removeCallbacksAndMessages(listener);
    }

    private static String readDocument() throws IOException {
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        if (file == null) {
            throw new IOException("no " + FirebaseDatabase.FILE_PROPERTY + " set");
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
