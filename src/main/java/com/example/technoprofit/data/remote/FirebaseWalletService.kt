package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.WalletTransaction
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The wallet log written by transfers and admin top-ups under wallet_transactions/{uid}. */
class FirebaseWalletService {

    private val db = FirebaseDatabase.getInstance().getReference("wallet_transactions")

    /** Emits the user's transactions, newest first, on every change. */
    fun getTransactionsFlow(uid: String): Flow<List<WalletTransaction>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                trySend(snapshot.children.mapNotNull { it.getValue(WalletTransaction::class.java) }
                    .sortedByDescending { it.date })
            }

            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }

        db.child(uid).addValueEventListener(listener)
        awaitClose { db.child(uid).removeEventListener(listener) }
    }
}
