/*
 * Shared helpers for the profile tests: create and sign in a fresh Firebase Auth user with its
 * users/{uid} record, read one database node, and reset Database and Auth between tests.
 */
package com.example.technoprofit.ui.screens.profile

import com.example.technoprofit.data.model.UserData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/** Signs a new account in through the Auth stand-in and stores its users/{uid} node. */
internal fun signInWith(user: UserData): String {
    // The nanoTime-based address gives each call its own account.
    val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("u${System.nanoTime()}@mail.example", "secret1")
        .result.user!!.uid
    FirebaseDatabase.getInstance().getReference("users/$uid").setValue(user.copy(uid = uid))
    return uid
}

internal fun resetStandIns() {
    FirebaseDatabase.resetForTests()
    FirebaseAuth.getInstance().reset()
}

internal fun node(path: String) = FirebaseDatabase.getInstance().getReference(path).get().result
