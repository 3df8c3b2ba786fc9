package com.example.technoprofit.data.model

/**
 * All fields have defaults, allowing no-argument construction; createdAt defaults to creation-time
 * milliseconds.
 */
data class PriceAlert(
    val id: String = "",
    val userId: String = "",
    val symbol: String = "",
    val targetPrice: Double = 0.0,
    val isAbove: Boolean = true,
    val note: String = "",
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
