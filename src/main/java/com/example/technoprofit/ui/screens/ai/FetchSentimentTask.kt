/*
 * Reads the market_update node once and returns a failed Result instead of throwing.
 */
package com.example.technoprofit.ui.screens.ai

import kotlinx.coroutines.tasks.await

suspend fun ChatViewModel.fetchSentimentTask() = runCatching { 
    database.child("market_update").get().await() 
}
