// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database, not served here): the data at a
// location when an event was raised; getValue(Class) maps it onto the class's fields with gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Gives the stored map even when its keys are array indices, where Firebase's getValue() turns
     * such a node into a List.
     */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), type);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(new Query(path, null, 0).key(), FirebaseDatabase.at(value, path));
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.at(value, path) != null;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
