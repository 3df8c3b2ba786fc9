/*
 * Holds one session snapshot: name, emoji, open flag, next-event label and countdown text.
 */
package com.example.technoprofit.util

data class SessionInfo(
    val name: String,
    val flag: String,
    val isOpen: Boolean,
    val nextLabel: String,
    val timeRemaining: String
)
