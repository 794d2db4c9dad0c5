// Stand-in for Firebase Storage's UploadTask (a server, replaced by a small working one).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask() {
    }

    public static class TaskSnapshot {
        private final String path;

        TaskSnapshot(String path) {
            this.path = path;
        }

        public Uri getUploadSessionUri() {
            return Uri.parse(path);
        }
    }
}
