// Stand-in for FirebaseUI's SnapshotParser (com.firebaseui:firebase-ui-database, whose AAR can't resolve here).
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DataSnapshot snapshot);
}
