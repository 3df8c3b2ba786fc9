/*
 * Loads currency and gold prices and publishes them as one LocalPricesUiState through a StateFlow
 * that the screen observes. Creating the view model starts a first refresh. Each refreshData call
 * sets a loading flag and asks Firebase for the dollar buy and sell values. It then fetches the
 * gold price and a USD-based rates JSON off the main thread and merges them into the state. Every
 * change goes through update with copy, so fields a step does not touch keep their previous
 * values.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.remote.GoldPriceServiceImpl
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class LocalPricesViewModel : ViewModel() {

    /**
     * Only this class writes the state; observers get the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(LocalPricesUiState())
    val uiState: StateFlow<LocalPricesUiState> = _uiState.asStateFlow()

    private val goldService = GoldPriceServiceImpl()
    private val client = OkHttpClient()

    init {
        refreshData()
    }

    fun refreshData() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            // 1. جلب أسعار الدولار
            FirebaseDatabase.getInstance().getReference("app_config/rates/syp").get().addOnSuccessListener { firebaseSnapshot ->
                if (firebaseSnapshot.exists()) {
                    // This listener runs when the Firebase read completes, apart from the try
                    // block below, so these values can arrive before or after isLoading turns
                    // false. A missing node changes nothing, and a missing child falls back to a
                    // fixed string.
                    val buy = firebaseSnapshot.child("buy").value?.toString() ?: "14,800"
                    val sell = firebaseSnapshot.child("sell").value?.toString() ?: "14,950"
                    _uiState.update { it.copy(sypBuy = buy, sypSell = sell) }
                }
            }

            try {
                // 2. جلب سعر الذهب
                val goldData = goldService.getLatestGoldPrice()
                // Strips "$" and "," so "$2,431.50" becomes 2431.5; unparsable text falls back to
                // the constant.
                val ouncePrice = goldData.price.replace("$", "").replace(",", "").toDoubleOrNull() ?: 2430.0

                // 3. جلب أسعار باقي العملات من API
                val apiRates = fetchRatesFromApi()
                val otherCurrencies = mutableListOf<CurrencyRate>()

                if (apiRates != null && apiRates.has("rates")) {
                    val rates = apiRates.getJSONObject("rates")

                    // مثال لتحويل سعر التركي والأورو ليكون مفصولاً (شراء وبيع)
                    val tryRate = rates.optDouble("TRY", 33.65)
                    // Buy is the API rate minus a fixed offset and sell is the raw rate, formatted
                    // with Locale.US so the decimal separator is a dot: 33.65 gives buy "33.55"
                    // and sell "33.65". The currencies below repeat this pattern with their own
                    // offsets and decimal places.
                    otherCurrencies.add(CurrencyRate("TRY", "${String.format(Locale.US, "%.2f", tryRate - 0.1)}", "${String.format(Locale.US, "%.2f", tryRate)}", "0.45", true, "🇹🇷", "ليرة تركية"))

                    val eurRate = rates.optDouble("EUR", 0.917)
                    otherCurrencies.add(CurrencyRate("EUR", "${String.format(Locale.US, "%.3f", eurRate - 0.005)}", "${String.format(Locale.US, "%.3f", eurRate)}", "0.10", true, "🇪🇺", "يورو"))

                    val sarRate = rates.optDouble("SAR", 3.75)
                    otherCurrencies.add(CurrencyRate("SAR", "${String.format(Locale.US, "%.2f", sarRate - 0.05)}", "${String.format(Locale.US, "%.2f", sarRate)}", "0.01", true, "🇸🇦", "ريال سعودي"))

                    val egpRate = rates.optDouble("EGP", 48.30)
                    otherCurrencies.add(CurrencyRate("EGP", "${String.format(Locale.US, "%.2f", egpRate - 0.3)}", "${String.format(Locale.US, "%.2f", egpRate)}", "1.20", true, "🇪🇬", "جنيه مصري"))
                } else {
                    // الإبقاء على العملات الحالية عند فشل الطلب
                    otherCurrencies.addAll(_uiState.value.otherRates)
                }

                _uiState.update {
                    it.copy(
                        globalOunce = ouncePrice,
                        goldChangePercent = String.format(Locale.US, "%.2f%%", goldData.rawChangePercent),
                        isGoldPositive = goldData.isPositive,
                        otherRates = otherCurrencies, // تعبئة صفيفة العملات الجديدة
                        lastUpdate = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
                    )
                }
            } catch (e: Exception) {
                // Only failures not already caught reach here, such as one from the gold service,
                // because fetchRatesFromApi turns its own errors into null; the other fields keep
                // their old values.
                _uiState.update { it.copy(lastUpdate = "خطأ في التحديث") }
            } finally {
                // Clears the flag on both success and failure.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Runs the blocking OkHttp call on the IO dispatcher. Returns null for a non-success response
     * or any exception, including a body that is not valid JSON.
     */
    private suspend fun fetchRatesFromApi(): JSONObject? = withContext(Dispatchers.IO) {
        try {
            // جلب أسعار العملات مقابل الدولار
            val request = Request.Builder().url("https://api.exchangerate-api.com/v4/latest/USD").build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body?.string() ?: ""
                    JSONObject(body)
                } else null
            }
        } catch (e: Exception) { null }
    }
}
