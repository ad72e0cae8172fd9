// Stand-in for Firebase Realtime Database's Query: a path, an optional child to order by and number bounds, read from the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates against the in-memory tree under the database lock. With orderByChild it keeps
 * children whose value at that child path lies within the number bounds, sorted by that value and
 * then by key. The SDK's Query also has key, value and limit orderings and string or boolean
 * bounds, which this one lacks.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Double start;
    private final Double end;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Double start, Double end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, start, end);
    }

    public Query startAt(double value) {
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(double value) {
        return new Query(db, path, orderBy, start, value);
    }

    public Query equalTo(double value) {
        return new Query(db, path, orderBy, value, value);
    }

    /** Everything is in memory already, so there is nothing more to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    /** The current result, copied out of the tree. Called with the database locked. */
    @SuppressWarnings("unchecked")
    DataSnapshot evaluate() {
        Object node = db.get(path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (orderBy == null || !(node instanceof Map)) return new DataSnapshot(key, DataSnapshot.copy(node));
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object value = childValue(e.getValue());
            if (start != null && compare(value, start) < 0) continue;
            if (end != null && compare(value, end) > 0) continue;
            children.add(e);
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareValues(childValue(a.getValue()), childValue(b.getValue()));
                return c != 0 ? c : DataSnapshot.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) result.put(e.getKey(), DataSnapshot.copy(e.getValue()));
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object childValue(Object child) {
        Object value = child;
        for (String k : FirebaseDatabase.split(orderBy)) value = value instanceof Map ? ((Map<?, ?>) value).get(k) : null;
        return value;
    }

    /** Database order: missing, false, true, numbers, strings, then objects. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static int compare(Object value, double bound) {
        int r = Integer.compare(rank(value), 3);
        return r != 0 ? r : Double.compare(((Number) value).doubleValue(), bound);
    }

    private static int compareValues(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0 || a == null) return r;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}
