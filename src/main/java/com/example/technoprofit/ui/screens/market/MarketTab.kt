/*
 * Five tabs: favorites, then one per asset category.
 */
package com.example.technoprofit.ui.screens.market

enum class MarketTab { FAVORITES, COMMODITIES, FOREX, CRYPTO, INDICES }
