/*
 * Describes one trading signal, with all four fields kept as display strings.
 */
package com.example.technoprofit.ui.screens.home

data class Signal(
    val pair: String,
    val type: String,
    val price: String,
    val time: String
)
