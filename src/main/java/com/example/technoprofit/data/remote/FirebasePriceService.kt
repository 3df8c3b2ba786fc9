package com.example.technoprofit.data.remote

import com.example.technoprofit.ui.screens.market.MarketAsset
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Live asset quotes from the market_prices node: one MarketAsset-shaped child per symbol key. */
class FirebasePriceService {
    private val database: DatabaseReference = FirebaseDatabase.getInstance().getReference("market_prices")

    val pricesFlow: Flow<Map<String, MarketAsset>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Children without a price field carry no quote for the market list and are skipped.
                trySend(snapshot.children.mapNotNull { child ->
                    val symbol = child.key ?: return@mapNotNull null
                    if (!child.hasChild("price")) return@mapNotNull null
                    child.getValue(MarketAsset::class.java)?.let { symbol to it.copy(symbol = symbol) }
                }.toMap())
            }

            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }
        database.addValueEventListener(listener)
        awaitClose { database.removeEventListener(listener) }
    }
}
