// Stand-in for Firebase Realtime Database's ServerValue (firebase-database, not served here): a write of
// TIMESTAMP stores the current time in ms.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
