// Stand-in for the cloud storage client, which no registry serves and whose server can't be
// reached: each bucket is a folder, named after the bucket, in the folder that the system property
// "firebase.storage.dir" names.
package com.google.firebase.storage;

public class FirebaseStorage {

    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Takes "gs://bucket" or "gs://bucket/path".
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// address: " + fullUrl);
        }
        String rest = fullUrl.substring("gs://".length());
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(rest, "")
                : new StorageReference(rest.substring(0, slash), rest.substring(slash + 1));
    }
}
