// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree that can be read, written and listened to.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, childPath);
    }

    /** Replaces the value here; null removes it. Maps, lists, numbers, strings, booleans and plain objects (through Gson) are accepted. */
    public void setValue(Object value) {
        db.set(path, value);
    }

    /** Sets each given child; keys may be paths relative to this one. */
    public void updateChildren(Map<String, Object> children) {
        db.update(path, children);
    }
}
