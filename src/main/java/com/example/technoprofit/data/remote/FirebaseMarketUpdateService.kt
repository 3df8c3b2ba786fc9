/*
 * Streams the object stored under the market_update node of Firebase Realtime Database as a Flow.
 * Each collection adds its own ValueEventListener, which fires for the current value and then for
 * every change. The listener is removed when the collector stops.
 */
package com.example.technoprofit.data.remote

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class FirebaseMarketUpdateService {
    private val database: DatabaseReference = FirebaseDatabase.getInstance().getReference("market_update")

    fun getMarketUpdateFlow(): Flow<MarketUpdate> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val update = snapshot.getValue(MarketUpdate::class.java)
                // When the node holds no data, getValue returns null and nothing is emitted.
                if (update != null) {
                    // trySend does not suspend, so an update is dropped if the flow's buffer is
                    // full.
                    trySend(update)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read ends the flow with the database error as its exception.
                close(error.toException())
            }
        }
        database.addValueEventListener(listener)
        // Keeps the flow open until collection stops, then detaches the listener.
        awaitClose { database.removeEventListener(listener) }
    }
}
