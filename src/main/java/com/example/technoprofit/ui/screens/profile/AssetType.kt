/*
 * Asset kinds, each pairing a string resource label with a contract size.
 */
package com.example.technoprofit.ui.screens.profile

import com.example.technoprofit.R

enum class AssetType(val labelRes: Int, val contractSize: Double) {
    FOREX(R.string.forex_pairs, 100000.0),
    GOLD(R.string.gold_metal, 100.0),
    CRYPTO(R.string.crypto_btc, 1.0)
}
