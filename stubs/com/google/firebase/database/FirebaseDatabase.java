// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON tree, seeded from firebase-seed.json, with value listeners delivered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one JSON tree in memory, loaded from the firebase-seed.json resource, or empty when that
 * resource is absent, and put back to it by resetForTests. Writes normalize the value and prune
 * emptied maps under the lock. Then each listener on a related path has its query evaluated again
 * and compared with its last result, and only changed results are posted to the main thread, where
 * a removed registration is skipped. Nothing is sent to a server, so every write is local and
 * immediate.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The tree: maps of child key to node, with String, Long, Double or Boolean leaves; no empty maps, no nulls. */
    private Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        root = loadSeed();
    }

    /**
     * Needs no FirebaseApp, unlike the SDK, whose getInstance throws when the default app was not
     * initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** Test hook: drops every listener and puts the tree back to the seed data. Holders of the instance keep a valid one. */
    public static synchronized void resetForTests() {
        if (instance == null) return;
        synchronized (instance) {
            instance.registrations.clear();
            instance.root = loadSeed();
        }
    }

    /** The tree lives in memory only, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        if (path != null) {
            for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    // ---- reading

    /** For the backend stand-in, which reads the tree from its own thread as a server reads its database: the node at path, now. */
    public DataSnapshot read(String path) {
        return getReference(path).evaluate();
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // ---- writing

    void set(List<String> path, Object value) {
        synchronized (this) {
            put(path, normalize(value));
        }
        fireChanges(path);
    }

    void update(List<String> path, Map<String, Object> values) {
        synchronized (this) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                List<String> target = new ArrayList<>(path);
                target.addAll(split(e.getKey()));
                put(target, normalize(e.getValue()));
            }
        }
        fireChanges(path);
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new LinkedHashMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last); else node.put(last, value);
        // A node left without children no longer exists.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    /** Turns what the caller wrote into tree form: whole numbers become Long, lists become maps keyed by index, objects go through Gson. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return normalizeNumber(((Number) value).doubleValue(), value);
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            Map<String, Object> map = new LinkedHashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = normalize(item);
                if (child != null) map.put(String.valueOf(i), child);
                i++;
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof JsonElement) return fromJson((JsonElement) value);
        return fromJson(new Gson().toJsonTree(value));
    }

    private static Object normalizeNumber(double d, Object original) {
        if (original instanceof Long || original instanceof Integer || original instanceof Short || original instanceof Byte) {
            return ((Number) original).longValue();
        }
        if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
        return d;
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) map.put(e.getKey(), e.getValue());
            return normalize(map);
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) json) list.add(e);
            return normalize(list);
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return normalizeNumber(p.getAsDouble(), null);
        return p.getAsString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadSeed() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json");
        if (in == null) return new LinkedHashMap<>();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Object seed = fromJson(JsonParser.parseReader(reader));
            return seed instanceof Map ? (Map<String, Object>) seed : new LinkedHashMap<String, Object>();
        } catch (Exception e) {
            throw new IllegalStateException("firebase-seed.json cannot be read", e);
        }
    }

    // ---- listeners

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        DataSnapshot last;
        boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    /**
     * No path here calls onCancelled, unlike the real database, which does when the server refuses
     * the listener, for example through security rules.
     */
    void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        DataSnapshot snapshot;
        synchronized (this) {
            if (!once) registrations.add(r);
            snapshot = query.evaluate();
            r.last = snapshot;
        }
        deliver(r, snapshot);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.path.equals(query.path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Each listener at, above or below the written path gets the new value when its result changed. */
    private void fireChanges(List<String> written) {
        List<Registration> changed = new ArrayList<>();
        List<DataSnapshot> snapshots = new ArrayList<>();
        synchronized (this) {
            for (Registration r : registrations) {
                if (!related(r.query.path, written)) continue;
                DataSnapshot now = r.query.evaluate();
                if (!now.sameAs(r.last)) {
                    r.last = now;
                    changed.add(r);
                    snapshots.add(now);
                }
            }
        }
        for (int i = 0; i < changed.size(); i++) deliver(changed.get(i), snapshots.get(i));
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private void deliver(final Registration r, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r.active) r.listener.onDataChange(snapshot);
            }
        });
    }
}
