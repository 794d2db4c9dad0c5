// Stand-in for Firebase Storage (a server, replaced by a small working one): objects are kept in
// memory, in this process, under their full gs:// path.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    final Map<String, byte[]> objects = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** A reference to a gs://bucket/path address. */
    public StorageReference getReferenceFromUrl(String url) {
        // The real one also accepts https download URLs.
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// address: " + url);
        return new StorageReference(this, url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
    }
}
