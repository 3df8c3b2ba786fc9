/*
 * Credits an amount to one user's balance in the Firebase Realtime Database and reports the
 * outcome in a snackbar. Each invoke call reads the user id, amount and reason from shared Compose
 * state. It then runs a read-modify-write transaction on that user's node. On commit it logs the
 * credit and clears the amount field; on failure it shows the database error.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlinx.coroutines.launch

class BalanceTopUpAction(
    private val snackbarHostState: SnackbarHostState,
    private val userId: MutableState<String>,
    private val balanceToAdd: MutableState<String>,
    private val updateReason: MutableState<String>,
    private val scope: kotlinx.coroutines.CoroutineScope
) {
    suspend operator fun invoke() {
        try {
            // An empty id is thrown here so the catch below reports it and no transaction is
            // started.
            if (userId.value.isEmpty()) throw Exception("UserId missing")
            // Text that does not parse becomes 0.0, so "abc" still runs a transaction that adds
            // nothing, while "12.5" adds 12.5.
            val amount = balanceToAdd.value.toDoubleOrNull() ?: 0.0
            // The user and reason are fixed here, with the amount, so the log matches what is
            // credited.
            val targetId = userId.value
            val reason = updateReason.value
            val ref = FirebaseDatabase.getInstance().getReference("users/$targetId")

            // runTransaction returns at once and reports through onComplete, so the surrounding
            // catch sees only errors raised before or while starting it.
            ref.runTransaction(object : Transaction.Handler {
                override fun doTransaction(currentData: MutableData): Transaction.Result {

                    // A missing balance counts as 0.0, so crediting 5 to a user with no balance
                    // stores 5.0.
                    val currentBalance =
                        currentData.child("balance").getValue(Double::class.java) ?: 0.0
                    // Firebase may call doTransaction again with newer data when another write
                    // races it, so the sum is always rebuilt from currentData.
                    currentData.child("balance").value = currentBalance + amount
                    return Transaction.success(currentData)

                }
                override fun onComplete(
                    error: DatabaseError?,
                    committed: Boolean,
                    currentData: DataSnapshot?
                ) {
                    if (committed) {
                        // onComplete is not a suspend function, so showing the snackbar and
                        // logging need a coroutine in the given scope.
                        scope.launch {
                            // Log the transaction details

                            logAdminTransaction(targetId, amount, "USD", reason)
                            snackbarHostState.showSnackbar("تم شحن USD بنجاح ✅")
                            // The amount is cleared only after a commit, so a failed attempt keeps
                            // it in the field for a retry.
                            balanceToAdd.value = ""

                        }
                    } else {
                        scope.launch {
                            snackbarHostState.showSnackbar("فشل الشحن: ${error?.message}")
                        }
                    }
                }
            })
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("خطأ: ${e.message}")
        }
    }
}
