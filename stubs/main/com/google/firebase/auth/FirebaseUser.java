// PLACEHOLDER stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served), written
// only so the Database stand-in compiles; the Auth stand-in's own FirebaseUser replaces this file.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
