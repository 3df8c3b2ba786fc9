/*
 * Holds one chat entry; its id and timestamp default to a random UUID and the creation time.
 */
package com.example.technoprofit.ui.screens.ai

import java.util.UUID

data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val isFromUser: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
