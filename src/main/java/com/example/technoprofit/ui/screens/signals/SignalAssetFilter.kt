/*
 * Defines asset categories for filtering signals, each pairing an Arabic label with a predicate
 * tested against a symbol string.
 */
package com.example.technoprofit.ui.screens.signals

enum class SignalAssetFilter(
    val labelAr: String,
    val symbolMatcher: (String) -> Boolean
) {
    /**
     * ALL accepts every symbol, including an empty one.
     */
    ALL("الكل 🌐", { true }),
    /**
     * Matching is a case-insensitive substring search, so a symbol containing keywords from
     * several entries passes each of them.
     */
    GOLD("الذهب 🪙", { symbol -> symbol.contains("XAU", ignoreCase = true) || symbol.contains("GOLD", ignoreCase = true) }),
    BITCOIN("البيتكوين ₿", { symbol -> symbol.contains("BTC", ignoreCase = true) }),
    OIL("النفط 🛢️", { symbol -> symbol.contains("OIL", ignoreCase = true) || symbol.contains("WTI", ignoreCase = true) || symbol.contains("CRUDE", ignoreCase = true) }),
    SILVER("الفضة 🥈", { symbol -> symbol.contains("XAG", ignoreCase = true) || symbol.contains("SILVER", ignoreCase = true) }),
    US100("US100 📈", { symbol -> symbol.contains("US100", ignoreCase = true) || symbol.contains("NAS100", ignoreCase = true) || symbol.contains("NASDAQ", ignoreCase = true) })
}
