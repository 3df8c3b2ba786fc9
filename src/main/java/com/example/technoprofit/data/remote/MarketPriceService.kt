/*
 * Fetches one live quote over HTTP and turns it into a LiveAssetPrice ready for display.
 * getPriceFor maps the symbol, runs a blocking OkHttp call on the IO dispatcher, reads price and
 * chp from the JSON, and formats both per asset; any failure gives null.
 */
package com.example.technoprofit.data.remote

import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class MarketPriceService {
    private val client = OkHttpClient()

    suspend fun getPriceFor(symbol: String): LiveAssetPrice? = withContext(Dispatchers.IO) {
        try {
            // Map trading symbols to the symbols used by the price API
            val cleanSymbol = symbol.uppercase()
            // Symbols not listed pass through unchanged, so EURUSD is requested as is.
            val apiSymbol = when (cleanSymbol) {
                "XAUUSD" -> "XAU"
                "XAGUSD" -> "XAG"
                "BTCUSDT" -> "BTC"
                "ETHUSDT" -> "ETH"
                else -> cleanSymbol
            }
            
            val url = "https://api.gold-api.com/price/$apiSymbol"
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                // An empty or malformed body makes JSONObject throw, and the catch below turns
                // that into null.
                val json = JSONObject(response.body?.string() ?: "")
                val price = json.optDouble("price", 0.0)
                val changePct = json.optDouble("chp", 0.0)
                
                // A missing price defaults to 0.0, so zero is read as no quote.
                if (price == 0.0) return@withContext null
                
                // Number of decimal places depends on the asset
                val formattedPrice = when {
                    cleanSymbol == "EURUSD" || cleanSymbol == "GBPUSD" -> String.format(Locale.US, "%.4f", price)
                    cleanSymbol == "USDJPY" || cleanSymbol == "XAGUSD" -> String.format(Locale.US, "%.2f", price)
                    // Branches are checked in order, so BTCUSDT at 65000.24 becomes 65,000.2; the
                    // first two branches print no thousands separator.
                    cleanSymbol.contains("BTC") || cleanSymbol.contains("ETH") -> String.format(Locale.US, "%,.1f", price)
                    else -> String.format(Locale.US, "%,.2f", price)
                }
                
                // The sign is built by hand on abs(changePct): 0.5 gives +0.50%, zero counts as
                // positive, and -1.234 gives 1.23%, with direction carried by isPositive.
                LiveAssetPrice(
                    symbol = symbol,
                    price = formattedPrice,
                    rawPrice = price,
                    changePercent = String.format(Locale.US, "%s%.2f%%", if (changePct >= 0) "+" else "", abs(changePct)),
                    isPositive = changePct >= 0
                )
            }
        } catch (e: Exception) {
            null
        }

    }
}
