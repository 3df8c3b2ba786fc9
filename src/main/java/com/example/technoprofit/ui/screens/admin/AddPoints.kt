package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

// وظائف تحديث الرصيد
internal suspend fun addPoints(
    snackbarHostState: SnackbarHostState,
    userIdState: MutableState<String>,
    pointsToAddState: MutableState<String>
) {
    try {
        if (userIdState.value.isEmpty()) throw Exception("UserId missing")

        // Non-numeric text adds 0 and writes the current value back unchanged.
        val addValue = pointsToAddState.value.toIntOrNull() ?: 0

        val ref = FirebaseDatabase.getInstance()
            .getReference("users/${userIdState.value}/aiCredits")

        val snapshot = ref.get().await()
        // aiCredits is read as Long, and a missing value counts as 0. For example, 40 stored plus
        // "10" entered saves 50.
        val currentPoints = snapshot.getValue(Long::class.java)?.toInt() ?: 0

        ref.setValue(currentPoints + addValue).await()

        snackbarHostState.showSnackbar("تمت إضافة النقاط ✅")

        // Reached only after the write completes, so a failed save keeps the entered amount.
        pointsToAddState.value = ""
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("خطأ: ${e.message}")
    }
}
