/*
 * Records one moderation step by an admin against a user; all fields default to empty or zero.
 */
package com.example.technoprofit.data.model.chat

data class ChatModerationAction(
    val id: String = "",
    val adminId: String = "",
    val targetUserId: String = "",
    val action: String = "",
    val timestamp: Long = 0,
    val reason: String = ""
)
