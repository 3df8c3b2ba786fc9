/*
 * Contract for suspending retrieval of the latest gold price for display.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.ui.screens.home.GoldPrice

interface GoldPriceService {
    suspend fun getLatestGoldPrice(): GoldPrice
}
