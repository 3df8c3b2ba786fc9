/*
 * Holds everything the chat screen renders as one immutable value: messages, pinned, reply and
 * edit targets, who the user is, and loading, paging and error flags.
 */
package com.example.technoprofit.ui.screens.chat

import com.example.technoprofit.data.model.chat.ChatMessage
import com.example.technoprofit.data.model.chat.ChatRole

/**
 * Defaults describe the first frame: a load already under way, nothing selected, nothing unread,
 * and no cooldown running.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val pinnedMessage: ChatMessage? = null,
    val isLoading: Boolean = true,
    val isFetchingMore: Boolean = false,
    val error: String? = null,
    val replyToMessage: ChatMessage? = null,
    val editingMessage: ChatMessage? = null,
    val currentUserRole: ChatRole = ChatRole.USER,
    val currentUserId: String = "",
    val currentUserName: String = "Trader",
    val unreadCount: Int = 0,
    val cooldownRemainingSecs: Int = 0,
)
