// Stand-in for Firebase Realtime Database's ValueEventListener: told the whole value of a path or query when it changes.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
