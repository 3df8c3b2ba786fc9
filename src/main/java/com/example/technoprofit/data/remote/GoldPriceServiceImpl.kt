/*
 * Fetches the current gold price over HTTP and formats it as display text with US separators. A
 * non-success status, blank body, zero or missing price, or any thrown exception yields the fixed
 * quote from simulatePrice, so callers always get a GoldPrice.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.ui.screens.home.GoldPrice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Locale

class GoldPriceServiceImpl(
    private val apiKey: String = ""
) : GoldPriceService {
    private val client = OkHttpClient()

    /**
     * The blocking execute() call is moved to Dispatchers.IO so the calling coroutine's thread is
     * not held.
     */
    override suspend fun getLatestGoldPrice(): GoldPrice = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("https://api.gold-api.com/price/XAU")
                .build()
            
            // use closes the response on every exit, including the early fallback returns.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return@withContext simulatePrice()
                }
                
                val bodyString = response.body?.string() ?: ""
                if (bodyString.isBlank()) {
                    return@withContext simulatePrice()
                }
                
                val json = JSONObject(bodyString)
                val priceVal = json.optDouble("price", 0.0)
                // A missing price also reads as 0.0 through optDouble, so both cases take the
                // fallback.
                if (priceVal == 0.0) {
                    return@withContext simulatePrice()
                }
                
                val changePercent = json.optDouble("chp", 0.0)
                val changeAmount = json.optDouble("ch", priceVal - 2400.0)
                
                // The sign comes from the amount, not the percent; zero counts as positive and
                // gets a plus.
                val isPositive = changeAmount >= 0.0
                
                val priceFormatted = String.format(Locale.US, "$%,.2f", priceVal)
                // Negative values carry their own minus, so only positives get a plus: ch -12.3
                // and chp -0.52 give "-12.30 ( -0.52% )".
                val changeFormatted = String.format(
                    Locale.US,
                    "%s%,.2f ( %s%.2f%% )",
                    if (isPositive) "+" else "",
                    changeAmount,
                    if (isPositive) "+" else "",
                    changePercent
                )
                
                GoldPrice(
                    price = priceFormatted,
                    change = changeFormatted,
                    isPositive = isPositive,
                    rawChangePercent = changePercent
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            simulatePrice()
        }
    }

    // Fixed fallback quote used when the live price cannot be fetched
    private fun simulatePrice(): GoldPrice {
        return GoldPrice(
            price = "$4,043.00",
            change = "+28.00 ( +0.75% )",
            isPositive = true,
            rawChangePercent = 0.75
        )
    }
}
