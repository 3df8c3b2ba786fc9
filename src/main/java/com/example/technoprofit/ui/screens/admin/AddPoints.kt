package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import kotlinx.coroutines.tasks.await

// وظائف تحديث الرصيد
internal suspend fun addPoints(
    snackbarHostState: SnackbarHostState,
    userIdState: MutableState<String>,
    pointsToAddState: MutableState<String>
) {
    try {
        if (userIdState.value.isEmpty()) throw Exception("UserId missing")

        // Non-numeric text adds 0, so the stored value stays unchanged.
        val addValue = pointsToAddState.value.toIntOrNull() ?: 0

        val ref = FirebaseDatabase.getInstance()
            .getReference("users/${userIdState.value}/aiCredits")

        // The server adds to the stored aiCredits, and a missing value counts as 0. For example,
        // 40 stored plus "10" entered saves 50.
        ref.setValue(ServerValue.increment(addValue.toLong())).await()

        snackbarHostState.showSnackbar("تمت إضافة النقاط ✅")

        // Reached only after the write completes, so a failed save keeps the entered amount.
        pointsToAddState.value = ""
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("خطأ: ${e.message}")
    }
}
