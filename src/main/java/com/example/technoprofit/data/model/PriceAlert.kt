package com.example.technoprofit.data.model

import com.google.firebase.database.PropertyName

/**
 * All fields have defaults, allowing no-argument construction; createdAt defaults to creation-time
 * milliseconds.
 */
data class PriceAlert(
    val id: String = "",
    val userId: String = "",
    val symbol: String = "",
    val targetPrice: Double = 0.0,
    // Stored under "isAbove"/"isActive", the keys toggleAlertActive writes, so both read back as written.
    @get:PropertyName("isAbove") val isAbove: Boolean = true,
    val note: String = "",
    @get:PropertyName("isActive") val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
