/*
 * A trading journal record whose defaults give each new entry a random UUID and current timestamp.
 */
package com.example.technoprofit.ui.screens.profile

import java.util.UUID

data class JournalEntry(
    val id: String = UUID.randomUUID().toString(),
    val symbol: String = "",
    val type: String = "BUY",
    val resultPips: Int = 0,
    val note: String = "",
    val mood: String = "NEUTRAL",
    val timestamp: Long = System.currentTimeMillis()
)
