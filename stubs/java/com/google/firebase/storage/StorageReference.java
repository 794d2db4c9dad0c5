// Stand-in for Firebase Storage's StorageReference (a server, replaced by a small working one).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads and downloads complete before the call returns, in this process's memory, unlike
 * Firebase Storage, whose tasks finish later over the network.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path + "/" + name);
    }

    public UploadTask putBytes(byte[] bytes) {
        synchronized (storage.objects) {
            storage.objects.put(path, bytes.clone());
        }
        UploadTask task = new UploadTask();
        task.complete(new UploadTask.TaskSnapshot(path), null);
        return task;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (storage.objects) {
            bytes = storage.objects.get(path);
        }
        Task<byte[]> task = new Task<>();
        if (bytes == null) {
            task.complete(null, new FileNotFoundException("Object does not exist at location: " + path));
        } else if (bytes.length > maxDownloadSizeBytes) {
            task.complete(null, new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + path));
        } else {
            task.complete(bytes.clone(), null);
        }
        return task;
    }
}
