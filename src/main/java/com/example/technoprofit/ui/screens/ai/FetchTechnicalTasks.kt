/*
 * Starts two concurrent reads for one symbol: its new_technicals entry under child "1" and its
 * infinity_assistant node. Each read is wrapped in its own Result, so one failing does not cancel
 * the other.
 */
package com.example.technoprofit.ui.screens.ai

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await

suspend fun ChatViewModel.fetchTechnicalTasks(symbol: String) = coroutineScope {
    val technicalsTask = async { 
        runCatching { 
            database.child("new_technicals").child(symbol).child("1").get().await() 
        } 
    }
    val infinityTask = async { 
        runCatching { 
            database.child("infinity_assistant").child(symbol).get().await() 
        } 
    }
    // Waits for both reads and returns the technicals result first.
    technicalsTask.await() to infinityTask.await()
}
