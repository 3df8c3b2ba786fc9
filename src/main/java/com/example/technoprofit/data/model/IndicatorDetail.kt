/*
 * Indicator name, value and action, all required Strings without defaults.
 */
package com.example.technoprofit.data.model

data class IndicatorDetail(
    val name: String,
    val value: String,
    val action: String
)
