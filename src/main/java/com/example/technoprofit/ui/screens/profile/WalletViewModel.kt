/*
 * Holds the wallet screen's state for the signed-in user and moves money between the user's USD
 * balance and USDT balance. On creation it reads the user record once, then keeps collecting the
 * transaction stream into a single StateFlow that the UI observes. A transfer runs as a Realtime
 * Database transaction on the user's node. Only after that transaction commits is a history entry
 * pushed under wallet_transactions, and then the caller's callback receives the outcome.
 */
package com.example.technoprofit.ui.screens.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.model.WalletTransaction
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.data.remote.FirebaseWalletService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class WalletViewModel : ViewModel() {

    private val auth = FirebaseAuth.getInstance()
    private val userService = FirebaseUserService()
    private val walletService = FirebaseWalletService()

    private val _uiState = MutableStateFlow(WalletUiState())
    val uiState: StateFlow<WalletUiState> = _uiState.asStateFlow()

    init { loadData() }

    private fun loadData() {
        // With no signed-in user nothing is loaded, so the state keeps its default values.
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            try {
                // جلب بيانات المستخدم
                val userData = userService.getUserData(uid)
                if (userData != null) {
                    _uiState.update { it.copy(userData = userData) }
                }

                // تحميل التحويلات
                walletService.getTransactionsFlow(uid)
                    .catch { e -> Log.e("WalletVM", "Flow error", e) }
                    .collect { transactions ->
                        if (transactions.isNotEmpty()) {
                            // Empty emissions are skipped, so isLoading is left unchanged while
                            // the stream only delivers empty lists.
                            _uiState.update { it.copy(transactions = transactions, isLoading = false) }
                        }
                    }
            } catch (e: Exception) {
                // Because collect suspends for as long as the stream runs, this catch only sees
                // failures from getUserData or errors that the catch operator above does not
                // handle.
                Log.e("WalletVM", "General error", e)
            }
        }
    }

    fun toggleBalanceVisibility() { _uiState.update { it.copy(isBalanceVisible = !it.isBalanceVisible) } }

    fun performTransfer(
        amount: Double,
        isUsdToUsdt: Boolean,
        onResult: (Boolean, String) -> Unit
    ) {
        // If no user is signed in, the method returns without ever calling onResult.
        val uid = auth.currentUser?.uid ?: return

        if (amount < 50.0) { onResult(false, "الحد الأدنى للتحويل هو $50.00"); return }

        // The fee is 1% plus a flat 1.00. For example, an amount of 100.00 gives a fee of 2.00 and
        // a net of 98.00: the full 100.00 leaves the source balance and only 98.00 reaches the
        // other one.
        val fee = (amount * 0.01) + 1.00
        val netAmount = amount - fee

        val dbRef = FirebaseDatabase.getInstance().getReference("users/$uid")

        dbRef.runTransaction(object : Transaction.Handler {

            override fun doTransaction(currentData: MutableData): Transaction.Result {

                // No cached data yet: commit nothing so the server's data reruns the handler.
                if (currentData.value == null) return Transaction.success(currentData)

                // A missing balance field reads as 0.0, so a first transfer out of an empty side
                // aborts.
                val currentBalance =
                    currentData.child("balance").getValue(Double::class.java) ?: 0.0

                val currentUsdt =
                    currentData.child("usdtBalance").getValue(Double::class.java) ?: 0.0

                if (isUsdToUsdt) {

                    // Aborting makes onComplete run with committed false and, usually, a null
                    // error, which produces the insufficient-balance message.
                    if (currentBalance < amount) return Transaction.abort()

                    currentData.child("balance").value = currentBalance - amount
                    currentData.child("usdtBalance").value = currentUsdt + netAmount

                } else {

                    if (currentUsdt < amount) return Transaction.abort()

                    currentData.child("usdtBalance").value = currentUsdt - amount
                    currentData.child("balance").value = currentBalance + netAmount

                }

                return Transaction.success(currentData)

            }


            override fun onComplete(
                error: DatabaseError?,
                committed: Boolean,
                currentData: DataSnapshot?
            ) {

                // Success also requires the committed snapshot to exist, so a commit of an empty
                // node is reported as a failure.
                if (committed && currentData?.exists() == true) {

                    viewModelScope.launch {
                        try {
                            // The balances are already committed at this point. If the history
                            // write fails, the error is only logged and the transfer is still
                            // reported as successful.
                            logTransferTransaction(uid, amount, fee, netAmount, isUsdToUsdt)
                        } catch (e: Exception) {
                            Log.e("WalletVM", "History write error", e)
                        }
                        onResult(true, "تم التحويل بنجاح ✅")
                    }

                } else {

                    onResult(
                        false,
                        error?.message ?: "فشلت العملية، رصيدك غير كافٍ"
                    )

                }
            }

        })
    }

    private suspend fun logTransferTransaction(
        uid: String,
        amount: Double,
        fee: Double,
        net: Double,
        isUsdToUsdt: Boolean
    ) {

        // push() creates a unique child key, which also becomes the record's id.
        val txRef =
            FirebaseDatabase.getInstance()
                .getReference("wallet_transactions/$uid")
                .push()

        // The record's currency is the source side of the transfer, and amount is the gross amount
        // before fees.
        val fromCurrency = if (isUsdToUsdt) "USD" else "USDT"
        val toCurrency = if (isUsdToUsdt) "USDT" else "USD"

        val tx = WalletTransaction(

            id = txRef.key ?: "",

            type = "TRANSFER",

            amount = amount,

            currency = fromCurrency,

            status = "COMPLETED",

            date = System.currentTimeMillis(),

            description = "$fromCurrency $amount → $toCurrency $net (Fees: $fee)"

        )

        // This suspends until the write completes, so a failed write throws into the caller's
        // catch block.
        txRef.setValue(tx).await()

    }

}
