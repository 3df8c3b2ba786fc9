/*
 * Holds which message was pinned, by whom and when; every field has a default.
 */
package com.example.technoprofit.data.model.chat

data class PinnedMessage(
    val messageId: String = "",
    val pinnedByUserId: String = "",
    val timestamp: Long = 0L
)
