/*
 * Writes a broadcast notification under broadcast_notifications in Firebase Realtime Database,
 * then reports success or failure through the given snackbar host.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.google.firebase.database.FirebaseDatabase

import kotlinx.coroutines.tasks.await

internal suspend fun sendBroadcast(
    snackbarHostState: SnackbarHostState,
    broadcastTitle: MutableState<String>,
    broadcastBody: MutableState<String>
) {
    try {
        val db = FirebaseDatabase.getInstance().getReference("broadcast_notifications")
        // push() generates a unique child key; it is stored as id so each record carries its own
        // key.
        val newNotif = db.push()
        val payload = mapOf(
            "id" to newNotif.key,
            "title" to broadcastTitle.value.trim(),
            "body" to broadcastBody.value.trim(),
            "timestamp" to System.currentTimeMillis()
        )
        // await suspends until the write completes; a failure throws, skipping the success
        // snackbar and the field clearing.
        newNotif.setValue(payload).await()
        snackbarHostState.showSnackbar("تم إرسال الإشعار لجميع المستخدمين بنجاح 🚀")
        broadcastTitle.value = ""
        broadcastBody.value = ""
    } catch (e: Exception) {
        val msg = if (e.message?.contains("Permission denied", ignoreCase = true) == true)
            "خطأ أذونات: أضف عقدة broadcast_notifications لقواعد الفايربيس"
        else "خطأ أثناء الإرسال: ${e.message}"
        snackbarHostState.showSnackbar(msg)
    }
}
