/*
 * Holds the chat screen's state: the message list, a typing flag and the user's display name.
 */
package com.example.technoprofit.ui.screens.ai

data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val isTyping: Boolean = false,
    val userName: String = "متداول"
)
