// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of one node, mapped to classes through Gson.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds a copied node and turns it into plain Java the way the database does, except that
 * getValue(Class) maps through Gson.
 */
public class DataSnapshot {

    /** Keys that are integers sort first, by number; the rest sort as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        List<String> keys = FirebaseDatabase.split(path);
        for (String k : keys) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    /** The node as plain Java: Map, List (for nodes keyed 0..n), String, Long, Double, Boolean or null. */
    public Object getValue() {
        return toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        // Gson fills fields directly and ignores getters and setters, unlike the Firebase SDK,
        // which maps through public fields and bean getters and setters.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(getValue()), valueType);
    }

    boolean sameAs(DataSnapshot other) {
        return other != null && (value == null ? other.value == null : value.equals(other.value));
    }

    /** A deep copy of a tree node, children in key order. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> sorted = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) sorted.put((String) e.getKey(), copy(e.getValue()));
        return new LinkedHashMap<>(sorted);
    }

    private static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object k : map.keySet()) {
            Integer i = asInt((String) k);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) plain.put((String) e.getKey(), toPlain(e.getValue()));
        return plain;
    }

    private static Integer asInt(String s) {
        try {
            return String.valueOf(Integer.parseInt(s)).equals(s) ? Integer.parseInt(s) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
