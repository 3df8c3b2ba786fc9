/*
 * Resets the user whose id is in the given state to the basic plan in Firebase Realtime Database,
 * then shows a confirmation snackbar once the write finishes.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

/**
 * دالة لإلغاء الاشتراك وإعادة المستخدم إلى الباقة الأساسية
 */
suspend fun resetUserToBasicPlan(
    snackbarHostState: SnackbarHostState,
    searchedUserId: MutableState<String>
) {
    val updates = mapOf(
        "planType" to "BASIC",
        "vipUntil" to 0L
    )
    // updateChildren writes only these two keys, so other fields under the user's node stay as
    // they are.
    FirebaseDatabase.getInstance()
        .getReference("users/${searchedUserId.value}")
        .updateChildren(updates)
        .await()

    // This runs only after await returns; a failed write throws and skips the snackbar.
    snackbarHostState.showSnackbar("تم إلغاء الاشتراك وإعادة المستخدم للباقة الأساسية 🔴")
}
