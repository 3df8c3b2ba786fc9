package com.example.technoprofit.ui.motion

/**
 * A price display string split into a prefix, a numeric value (with its
 * decimal precision) and a suffix.
 */
internal data class ParsedPrice(
    val prefix: String,
    val value: Double,
    val decimals: Int,
    val suffix: String
)
