/*
 * Keeps two Firebase Realtime Database subscriptions for one asset symbol and exposes their
 * results as state flows. One subscription reads the technicals node and parses it into
 * NewTechnicalData; the other reads the assistant node into InfinityAssistantData. loadTechnicals
 * is the only entry point. A change of symbol replaces both listeners and resets the state. A
 * change of timeframe alone re-derives the gauge data from the cached snapshot through
 * updateGaugeData, which turns text ratings into scores. onCleared detaches both listeners.
 */
package com.example.technoprofit.ui.screens.market

import android.util.Log
import androidx.lifecycle.ViewModel
import com.example.technoprofit.data.model.AdvancedMetrics
import com.example.technoprofit.data.model.InfinityAssistantData
import com.example.technoprofit.data.model.MarketTechnicalData
import com.example.technoprofit.data.model.NewTechnicalData
import com.example.technoprofit.data.model.TechnicalGroup
import com.example.technoprofit.data.model.TimeframeSummary
import com.example.technoprofit.data.remote.toInfinityAssistantData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the backend gauge data for the currently visible asset.
 */
class TechnicalAnalysisViewModel : ViewModel() {

    /**
     * A non-null listener means a live subscription exists for observedSymbol, so loadTechnicals
     * only re-maps the cached data instead of fetching again.
     */
    private var advancedListener: ValueEventListener? = null
    private var advancedReference: DatabaseReference? = null
    /**
     * Starts as null, so the first loadTechnicals call always takes the reset branch.
     */
    private var observedSymbol: String? = null

    private val _uiState = MutableStateFlow(TechnicalAnalysisUiState())
    val uiState: StateFlow<TechnicalAnalysisUiState> = _uiState.asStateFlow()

    private val _infinityAssistantData = MutableStateFlow(InfinityAssistantData())
    val infinityAssistantData: StateFlow<InfinityAssistantData> = _infinityAssistantData.asStateFlow()

    private var infinityListener: ValueEventListener? = null
    private var infinityReference: DatabaseReference? = null

    /**
     * Loads technicals for the provided symbol and timeframe.
     *
     * @param symbol Backend asset symbol.
     * @param timeframe UI timeframe string.
     */
    fun loadTechnicals(symbol: String, timeframe: String) {
        // The timeframe is stored first so that updateGaugeData reads the new value, whether it
        // runs directly below or later from the listener callback.
        _uiState.update { it.copy(selectedTimeframe = timeframe) }
        // Only a new symbol tears down the subscription; the same symbol with another timeframe
        // keeps it.
        if (observedSymbol != symbol) {
            advancedListener?.let { listener ->
                advancedReference?.removeEventListener(listener)
            }
            // Clearing both fields makes the check below true, so a listener for the new symbol is
            // attached.
            advancedListener = null
            advancedReference = null
            observedSymbol = symbol
            _uiState.update {
                it.copy(
                    advancedData = null,
                    isLoading = true,
                    error = null
                )
            }
            // The assistant listener is replaced only on a symbol change, never on a timeframe
            // change.
            observeInfinityAssistant(symbol)
        }
        if (advancedListener == null) {
            fetchAdvancedData(symbol)
        } else {
            updateGaugeData()
        }
    }

    private fun observeInfinityAssistant(symbol: String) {
        // Strips separators and uppercases, e.g. "btc/usd" becomes "BTCUSD" and "EUR:USD" becomes
        // "EURUSD"; the technicals path uses the raw symbol instead.
        val cleanSymbol = symbol.replace("/", "").replace(":", "").uppercase()
        val ref = FirebaseDatabase.getInstance().getReference("infinity_assistant/$cleanSymbol")
        
        // The previous listener is detached before the reference is overwritten, so the old path
        // stops delivering updates.
        infinityListener?.let { infinityReference?.removeEventListener(it) }
        infinityReference = ref
        
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // If the node is absent, the flow keeps whatever value it last held.
                if (snapshot.exists()) {
                    _infinityAssistantData.value = snapshot.toInfinityAssistantData(cleanSymbol)
                }
            }
            override fun onCancelled(error: DatabaseError) {
                // A cancellation is only logged; the assistant flow is left unchanged.
                Log.e("TECH_VM", "Infinity assistant listener cancelled", error.toException())
            }
        }
        infinityListener = listener
        ref.addValueEventListener(listener)
    }

    private fun fetchAdvancedData(symbol: String) {
        _uiState.update { it.copy(isLoading = true) }
        // Always reads the fixed child "1" under the symbol's node.
        val ref = FirebaseDatabase.getInstance().getReference("new_technicals/$symbol/1")
        advancedReference = ref

        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    // getValue(String::class.java) throws when a stored value cannot be converted;
                    // the catch turns that into an error state instead of a crash.
                    try {
                        // Missing numeric fields become 0.0 through toSafeDouble; missing text
                        // fields default to "Normal" or "Neutral".
                        val advancedData = NewTechnicalData(
                            symbol = snapshot.child("symbol").getValue(String::class.java) ?: symbol,
                            livePrice = snapshot.child("livePrice").value.toSafeDouble(),
                            advancedMetrics = AdvancedMetrics(
                                confidenceScore = snapshot.child("advancedMetrics/confidenceScore").value.toSafeDouble(),
                                volatilityState = snapshot.child("advancedMetrics/volatilityState").getValue(String::class.java) ?: "Normal"
                            ),
                            timeframes = snapshot.child("timeframes").children.associate { tfSnap ->
                                tfSnap.key!! to TimeframeSummary(
                                    confidence = tfSnap.child("confidence").value.toSafeDouble(),
                                    summary = tfSnap.child("summary").getValue(String::class.java) ?: "Neutral",
                                    movingAverages = tfSnap.child("movingAverages").getValue(String::class.java) ?: "Neutral",
                                    oscillators = tfSnap.child("oscillators").getValue(String::class.java) ?: "Neutral",
                                    volatility = tfSnap.child("volatility").getValue(String::class.java) ?: "Normal"
                                )
                            }
                        )

                        // advancedData must be in state before updateGaugeData runs, because that
                        // method reads it from _uiState.
                        _uiState.update { it.copy(advancedData = advancedData, isLoading = false) }
                        updateGaugeData()
                    } catch (e: Exception) {
                        Log.e("TECH_VM", "Failed to parse advanced metrics: ${e.message}")
                        // On a parse failure the error message is set and the previous
                        // advancedData is left in place.
                        _uiState.update { it.copy(isLoading = false, error = "خطأ في معالجة البيانات") }
                    }
                } else {
                    // With no snapshot, advancedData stays as it was, which is null right after a
                    // symbol change.
                    _uiState.update { it.copy(isLoading = false, error = "لا توجد بيانات متوفرة لهذا الرمز") }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                _uiState.update { it.copy(isLoading = false, error = error.message) }
            }
        }
        advancedListener = listener
        ref.addValueEventListener(listener)
    }

    private fun updateGaugeData() {
        // Returns without touching data when nothing is loaded yet or the timeframes map is empty.
        val currentData = _uiState.value.advancedData ?: return
        // If the selected timeframe key is missing, the first entry of the map is used instead.
        val summary = currentData.timeframes[_uiState.value.selectedTimeframe] 
                ?: currentData.timeframes.values.firstOrNull() ?: return
        
        // Map the selected timeframe summary to MarketTechnicalData for the gauges
        val marketData = MarketTechnicalData(
            overallStatus = summary.summary,
            ratingTotal = statusToScore(summary.summary),
            oscillators = TechnicalGroup(summary.oscillators, statusToScore(summary.oscillators)),
            movingAverages = TechnicalGroup(summary.movingAverages, statusToScore(summary.movingAverages))
        )
        _uiState.update { it.copy(data = marketData) }
    }

    /**
     * Matching ignores case, e.g. "Strong Buy" becomes "STRONG BUY" and maps to 0.85, while
     * "Neutral" or any unknown text maps to 0.0.
     */
    private fun statusToScore(status: String): Double = when(status.uppercase()) {
        "STRONG BUY" -> 0.85
        "BUY" -> 0.45
        "SELL" -> -0.45
        "STRONG SELL" -> -0.85
        else -> 0.0
    }

    /**
     * Database numbers may arrive as Long or Double, e.g. 12 gives 12.0 and "3.5" gives 3.5, while
     * "abc" or null give 0.0.
     */
    private fun Any?.toSafeDouble(): Double = when (this) {
        is Number -> this.toDouble()
        is String -> this.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    /**
     * Both listeners are removed so that no callback updates state after the ViewModel is cleared.
     */
    override fun onCleared() {
        advancedListener?.let { listener ->
            advancedReference?.removeEventListener(listener)
        }
        advancedListener = null
        advancedReference = null
        
        infinityListener?.let { listener ->
            infinityReference?.removeEventListener(listener)
        }
        infinityListener = null
        infinityReference = null
        super.onCleared()
    }
}
