/*
 * Lists chat roles; ChatMessage.userRole stores their names as strings, with USER by default.
 */
package com.example.technoprofit.data.model.chat

enum class ChatRole {
    USER,
    VIP,
    MODERATOR,
    ADMIN
}
