/*
 * Holds one wallet transaction; every field has a default, and date takes the clock time when the
 * object is built.
 */
package com.example.technoprofit.data.model

data class WalletTransaction(
    val id: String = "",
    val type: String = "Deposit",
    val amount: Double = 0.0,
    val currency: String = "USD",
    val status: String = "COMPLETED",
    val date: Long = System.currentTimeMillis(),
    val description: String = ""
)
