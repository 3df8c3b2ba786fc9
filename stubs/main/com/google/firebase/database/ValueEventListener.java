// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. Called on the main thread with the current value, then on each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
