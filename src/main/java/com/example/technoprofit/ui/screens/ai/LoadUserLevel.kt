/*
 * Loads one user's trading level from Firebase Realtime Database with a single suspending read.
 */
package com.example.technoprofit.ui.screens.ai

import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

suspend fun fetchUserLevel(uid: String): String? {
    // Any thrown exception yields null, just like a missing node.
    return runCatching {
        val snapshot = FirebaseDatabase.getInstance()
            .getReference("users/$uid/tradingLevel")
            .get()
            .await()        // 1 запрос!
        snapshot.getValue(String::class.java)
    }.getOrNull()
}
