/*
 * Holds one chat message for Firebase; every field has a default, which gives the no-argument
 * constructor the database reader needs.
 */
package com.example.technoprofit.data.model.chat

import com.google.firebase.database.PropertyName

data class ChatMessage(
    val id: String = "",
    val userId: String = "",
    val userName: String = "",
    val userRole: String = ChatRole.USER.name,
    val text: String = "",
    val timestamp: Long = 0,
    @get:PropertyName("isEdited") val isEdited: Boolean = false,
    @get:PropertyName("isDeleted") val isDeleted: Boolean = false,
    val replyToMessageId: String? = null,
    val type: String = ChatMessageType.TEXT.name,
    val reactions: Map<String, Int> = emptyMap(),
    val userReactions: Map<String, String> = emptyMap()
)
