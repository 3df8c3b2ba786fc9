/*
 * Reads the admin-entered user id and USDT amount, then starts a Firebase transaction on that
 * user's record through UsdtBalanceTransactionHandler, which credits the balance and reports the
 * outcome.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope

internal suspend fun topUpUsdt(
    snackbarHostState: SnackbarHostState,
    userIdState: MutableState<String>,
    usdtToAddState: MutableState<String>,
    scope: CoroutineScope,
    updateReasonState: MutableState<String>
) {
    try {
        if (userIdState.value.isEmpty()) throw Exception("UserId missing")

        // Non-numeric text becomes 0.0, so the balance is written back unchanged.
        val addValue = usdtToAddState.value.toDoubleOrNull() ?: 0.0

        val ref = FirebaseDatabase.getInstance()
            .getReference("users/${userIdState.value}")

        // runTransaction returns without waiting for the result, so the catch below only sees a
        // missing user id or errors thrown while starting the transaction; the outcome arrives
        // later in onComplete.
        ref.runTransaction(
            UsdtBalanceTransactionHandler(
                amount = addValue,
                scope = scope,
                snackbarHostState = snackbarHostState,
                userIdState = userIdState,
                updateReasonState = updateReasonState,
                usdtToAddState = usdtToAddState
            )
        )
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("خطأ: ${e.message}")
    }
}
