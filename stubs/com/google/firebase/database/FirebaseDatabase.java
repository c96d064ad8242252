// Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database, not served
// here): one in-memory tree per process, with ".info/connected"; every write tells the listeners whose data
// changed, and their callbacks are posted to the main looper, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    // The tree is made of TreeMaps and leaf values and is never changed in place: a write copies the maps on
    // its path, so snapshots keep the data they were made with.
    private static Object root;
    private static final List<Listening> listeners = new ArrayList<>();
    private static long lastPush;

    static {
        resetForTest();
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /** Test hook: empties the tree and drops every listener; ".info/connected" is true again. */
    public static synchronized void resetForTest() {
        listeners.forEach(l -> l.removed = true);
        listeners.clear();
        root = put(null, segments(".info/connected"), 0, true);
    }

    /** Test hook: losing or regaining the connection, seen by the ".info/connected" listeners. */
    public static void setConnectedForTest(boolean connected) {
        INSTANCE.getReference(".info/connected").setValue(connected);
    }

    static String[] segments(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    static Object at(Object node, String path) {
        for (String s : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) {
            map.remove(path[i]);
        } else {
            map.put(path[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Maps, strings, numbers (kept as Long or Double), booleans, ServerValue.TIMESTAMP and plain objects. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) ? (Object) ((Number) value).longValue() : (Object) d;
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            return System.currentTimeMillis();
        }
        if (!(value instanceof Map)) {
            return normalize(GSON.fromJson(GSON.toJsonTree(value), Map.class));
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(e.getValue());
            if (child != null) {
                map.put(String.valueOf(e.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Writes each absolute path's value (null removes), then tells the listeners. */
    static synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = put(root, segments(e.getKey()), 0, normalize(e.getValue()));
        }
        for (Listening l : listeners) {
            l.update(false);
        }
    }

    /** Unique keys in time order: the time in ms and a counter within it, in ascending characters. */
    static synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() << 12, lastPush + 1);
        StringBuilder key = new StringBuilder();
        for (long t = lastPush; key.length() < 11; t >>>= 6) {
            key.insert(0, PUSH_CHARS.charAt((int) (t & 63)));
        }
        return key.toString();
    }

    static synchronized void listen(Query query, Object listener) {
        Listening l = new Listening(query, listener);
        listeners.add(l);
        l.update(true);
    }

    /** Drops the listener's registrations at the query's location; its pending callbacks are not run. */
    static synchronized void unlisten(Query query, Object listener) {
        listeners.removeIf(l -> l.listener == listener && l.query.path.equals(query.path) && (l.removed = true));
    }

    private static final class Listening {
        final Query query;
        final Object listener;
        Object last;
        volatile boolean removed;

        Listening(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        void update(boolean first) {
            Object before = last;
            last = query.view(at(root, query.path));
            if (listener instanceof ValueEventListener) {
                if (first || !Objects.equals(before, last)) {
                    DataSnapshot snapshot = new DataSnapshot(query.key(), last);
                    post(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                }
                return;
            }
            ChildEventListener children = (ChildEventListener) listener;
            Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.emptyMap();
            Map<String, Object> now = last instanceof Map ? (Map<String, Object>) last : Collections.emptyMap();
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                    post(() -> children.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                String p = previous;
                if (!old.containsKey(e.getKey())) {
                    post(() -> children.onChildAdded(snapshot, p));
                } else if (!old.get(e.getKey()).equals(e.getValue())) {
                    post(() -> children.onChildChanged(snapshot, p));
                }
                previous = e.getKey();
            }
        }

        private void post(Runnable callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) {
                    callback.run();
                }
            });
        }
    }
}
