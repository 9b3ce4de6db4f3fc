// Stand-in for the cloud storage client: a file path in a bucket folder (see FirebaseStorage).
// getFile copies it to a local file; the listeners of the returned task (the real
// play-services-tasks) are called after the call returns, on the main thread, and a file missing
// from the bucket calls the failure listener.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Returns a plain Task, not the real client's FileDownloadTask, so there is no progress, pause
     * or cancel.
     */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source =
                new TaskCompletionSource<FileDownloadTask.TaskSnapshot>();
        try {
            String root = System.getProperty(FirebaseStorage.DIR_PROPERTY);
            File file = new File(new File(root == null ? "" : root, bucket), path);
            if (root == null || !file.isFile()) {
                // A missing file fails with FileNotFoundException, not the StorageException for an
                // object not found that the real client gives.
                throw new FileNotFoundException("Object does not exist: gs://" + bucket + "/" + path);
            }
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(destinationFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
