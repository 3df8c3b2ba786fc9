/*
 * Holds one gold quote: price, previous close, and change values.
 */
package com.example.technoprofit.data.remote

data class GoldApiResponse(
    val price: Double,
    val prev_close_price: Double,
    val ch: Double, // Change
    val chp: Double // Change percentage
)
