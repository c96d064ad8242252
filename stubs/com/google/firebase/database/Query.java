// Stand-in for Firebase Realtime Database's Query (firebase-database, not served here): a location of the
// in-memory tree of FirebaseDatabase, optionally ordered by a child and limited to the last entries.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private final String orderBy;
    private final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = String.join("/", FirebaseDatabase.segments(path));
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /**
     * A second call just replaces the order, while Firebase's Query throws when orderBy is called
     * more than once.
     */
    public Query orderByChild(String child) {
        return new Query(path, child, limit);
    }

    /**
     * A limit of 0 counts as no limit in view, while Firebase's limitToLast throws for a limit
     * that is not positive and for a second limit call.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The children in query order (Firebase's: missing, booleans, numbers, strings, objects; then by key). */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (!(node instanceof Map) || (orderBy == null && limit == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            children.sort(Comparator.comparing((Map.Entry<String, Object> e) -> FirebaseDatabase.at(e.getValue(), orderBy),
                    Query::compare).thenComparing(Map.Entry::getKey));
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.subList(limit > 0 ? Math.max(0, children.size() - limit) : 0, children.size())) {
            view.put(e.getKey(), e.getValue());
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) {
            return c;
        }
        return a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
