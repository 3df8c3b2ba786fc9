/*
 * Lists message kinds; ChatMessage.type stores their names as strings, with TEXT by default.
 */
package com.example.technoprofit.data.model.chat

enum class ChatMessageType {
    TEXT,
    IMAGE,
    SIGNAL,
    ANNOUNCEMENT,
    SYSTEM
}
