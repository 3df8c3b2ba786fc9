/*
 * Holds a price and change as strings; isPositive is set independently of rawChangePercent.
 */
package com.example.technoprofit.ui.screens.home

data class GoldPrice(val price: String, val change: String, val isPositive: Boolean, val rawChangePercent: Double = 0.0)
