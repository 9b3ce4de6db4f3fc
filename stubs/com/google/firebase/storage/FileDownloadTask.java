// Stand-in for the cloud storage client: holds the snapshot type that a finished download
// reports.
package com.google.firebase.storage;

public class FileDownloadTask {

    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
