/*
 * Adds a fixed amount to a user's usdtBalance inside a Firebase transaction and reports the result
 * on the UI. doTransaction computes the new balance, and onComplete launches UI work on the given
 * scope, logging and clearing the input only when the write was committed.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UsdtBalanceTransactionHandler(
    private val amount: Double,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val userIdState: MutableState<String>,
    private val updateReasonState: MutableState<String>,
    private val usdtToAddState: MutableState<String>
) : Transaction.Handler {
    // The user and reason are fixed when the top-up starts, so the log matches what is credited.
    private val userId = userIdState.value
    private val reason = updateReasonState.value

    override fun doTransaction(currentData: MutableData): Transaction.Result {
        // A missing balance counts as 0.0; for example, 12.5 stored plus 7.5 saves 20.0. Firebase
        // may rerun this with fresher data after a conflict, so the sum is taken from currentData
        // on each call.
        val balance = currentData.child("usdtBalance").getValue(Double::class.java) ?: 0.0
        currentData.child("usdtBalance").value = balance + amount
        return Transaction.success(currentData)
    }

    override fun onComplete(
        error: DatabaseError?,
        committed: Boolean,
        snapshot: DataSnapshot?
    ) {
        if (committed) {
            // onComplete cannot suspend, so logging and snackbars run in coroutines launched on
            // scope.
            scope.launch {
                logAdminTransaction(
                    userId = userId,
                    amount = amount,
                    currency = "USDT",
                    reason = reason
                )

                // showSnackbar suspends until the snackbar is dismissed, so the amount field
                // clears only after that.
                snackbarHostState.showSnackbar("تم شحن USDT بنجاح ✅")

                usdtToAddState.value = ""
            }
        } else {
            scope.launch {
                snackbarHostState.showSnackbar("فشل الشحن: ${error?.message}")
            }
        }
    }
}
