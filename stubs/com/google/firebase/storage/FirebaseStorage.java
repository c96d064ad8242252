// Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage, not served here): the
// stored files live in a temporary directory, and a download URL is the file: URI of its file.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File root;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(root());
    }

    /** A download URL this stand-in gave back to its reference. */
    public StorageReference getReferenceFromUrl(String url) {
        File file = new File(String.valueOf(Uri.parse(url).getPath()));
        if (!url.startsWith("file:") || !file.getPath().startsWith(root().getPath() + File.separator)) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return new StorageReference(file);
    }

    /** Test hook: the file stored at a path such as "px_img/1/2/x.jpg" (it exists only while stored). */
    public static File getFileForTest(String path) {
        return new File(root(), path);
    }

    private static synchronized File root() {
        try {
            if (root == null) {
                root = Files.createTempDirectory("firebase-storage").toFile();
            }
            return root;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
