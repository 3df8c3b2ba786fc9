/*
 * Reads the market_prices node once and returns a failed Result instead of throwing.
 */
package com.example.technoprofit.ui.screens.ai

import kotlinx.coroutines.tasks.await

suspend fun ChatViewModel.fetchPricesTask() = runCatching { 
    database.child("market_prices").get().await() 
}
