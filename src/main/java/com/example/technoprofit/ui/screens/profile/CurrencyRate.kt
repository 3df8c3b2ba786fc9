/*
 * Holds one currency's display data; rates and change stay preformatted strings.
 */
package com.example.technoprofit.ui.screens.profile

data class CurrencyRate(
    val code: String,
    val buy: String,
    val sell: String,
    val change: String,
    val isPositive: Boolean,
    val flag: String,
    val nameAr: String
)
