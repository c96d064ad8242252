// Stand-in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage, not served here): a
// file under FirebaseStorage's directory; uploads, download URLs and deletes return completed Tasks.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Reads the Uri through the application's ContentResolver, as the real upload does. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), in.readAllBytes());
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FileNotFoundException("Object does not exist at location."));
    }

    public Task<Void> delete() {
        return file.isFile() && file.delete() ? Tasks.forResult(null) : Tasks.forException(new FileNotFoundException("Object does not exist at location."));
    }
}
