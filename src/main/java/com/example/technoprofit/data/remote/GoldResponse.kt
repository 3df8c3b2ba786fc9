/*
 * Holds a rates response: success flag, optional timestamp, base, rates map.
 */
package com.example.technoprofit.data.remote

data class GoldResponse(
    val success: Boolean,
    val timestamp: Long? = null,
    val base: String? = null,
    val rates: Map<String, Double>? = null
)
