/*
 * Reads the economic_calendar node once and returns a failed Result instead of throwing.
 */
package com.example.technoprofit.ui.screens.ai

import kotlinx.coroutines.tasks.await

suspend fun ChatViewModel.fetchCalendarTask() = runCatching { 
    database.child("economic_calendar").get().await() 
}
