// PLACEHOLDER stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served), written
// only so the Database stand-in compiles; the Auth stand-in's own FirebaseAuth replaces this file.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
