package com.example.technoprofit.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.example.technoprofit.data.engine.PaperTradingEngine
import com.example.technoprofit.data.model.AutoTradingSettings
import com.example.technoprofit.data.model.PaperAccount
import com.example.technoprofit.data.model.PaperTrade
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.remote.FirebaseSignalService
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Paper Trading Repository — Facade for the paper trading engine.
 *
 * Manages persistence of PaperAccount via SharedPreferences (JSON)
 * and exposes the engine's reactive state to the UI layer.
 */
class PaperTradingRepository private constructor(context: Context) {

    companion object {
        private const val PREF_NAME = "paper_trading_prefs"
        private const val KEY_ACCOUNT = "paper_account_data"

        // @Volatile ensures visibility of the instance across threads.
        // This prevents race conditions in the "Double-Checked Locking" pattern.
        @Volatile
        private var INSTANCE: PaperTradingRepository? = null

        /**
         * The context is only used by the first call; later calls return the existing instance and
         * ignore it.
         */
        fun getInstance(context: Context): PaperTradingRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PaperTradingRepository(context).also { INSTANCE = it }
            }
        }
    }

    /**
     * Each of prefs and gson must stay declared above engine, because loadAccount runs while
     * engine is being built and reads both.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    private val signalService = FirebaseSignalService()
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Core engine — provides reactive StateFlow for UI binding.
     * The persist callback saves every account update to prefs.
     */
    val engine = PaperTradingEngine(
        initialAccount = loadAccount(),
        onAccountUpdated = { account -> saveAccount(account) }
    )

    /** Reactive state flow for UI binding */
    val accountFlow: StateFlow<PaperAccount>
        get() = engine.accountFlow

    /**
     * This block runs after the property initializers above it, so engine already exists when the
     * collector starts.
     */
    init {
        // Observe global signals list and process it to check for auto-trading entry
        repositoryScope.launch {
            try {
                // collectLatest cancels an unfinished processSignalList call when a newer list
                // arrives, so only the newest list is fully processed.
                signalService.getSignalsFlow().collectLatest { signals ->
                    engine.processSignalList(signals)
                }
            } catch (e: Exception) {}
        }
    }

    // ─── Persistence ─────────────────────────────────────────────

    private fun loadAccount(): PaperAccount {
        val json = prefs.getString(KEY_ACCOUNT, null)
        // A null or empty value means nothing was saved yet, so a fresh account is used.
        return if (!json.isNullOrEmpty()) {
            try {
                // Unparseable JSON, or JSON that parses to null, also falls back to a fresh
                // account, and the next save overwrites the stored data.
                gson.fromJson(json, PaperAccount::class.java) ?: PaperAccount()
            } catch (e: Exception) {
                PaperAccount()
            }
        } else {
            PaperAccount() // fresh account
        }
    }

    private fun saveAccount(account: PaperAccount) {
        val json = gson.toJson(account)
        // apply() writes to disk asynchronously and reports no success or failure.
        prefs.edit().putString(KEY_ACCOUNT, json).apply()
    }

    // ─── Convenience Methods (delegate to engine) ────────────────

    /** Toggle auto-trading */
    suspend fun setAutoTradingEnabled(enabled: Boolean) {
        engine.setAutoTradingEnabled(enabled)
    }

    /** Update auto-trading settings */
    suspend fun updateAutoTradingSettings(settings: AutoTradingSettings) {
        engine.updateAutoTradingSettings(settings)
    }

    /** Open a manual paper trade */
    suspend fun openManualTrade(
        symbol: String,
        isBuy: Boolean,
        lotSize: Double,
        entryPrice: Double,
        stopLoss: Double? = null,
        takeProfit: Double? = null,
        notes: String = ""
    ): PaperTrade {
        return engine.openManualTrade(symbol, isBuy, lotSize, entryPrice, stopLoss, takeProfit, notes)
    }

    /** Open a trade based on a signal immediately */
    suspend fun openSignalTradeNow(signal: Signal): PaperTrade? {
        return engine.openSignalTradeNow(signal)
    }

    /**
     * Check if there's already an open paper trade for a given signal.
     */
    fun hasOpenTradeFor(signalId: String): Boolean {
        // A snapshot read: a trade opened or closed concurrently may not be reflected yet.
        val account = accountFlow.value
        return account.openTrades.any { it.signalId == signalId }
    }

    /** Process the full signal list */
    suspend fun processSignalList(signals: List<Signal>) {
        engine.processSignalList(signals)
    }

    /** 
     * Process a live price update for a symbol.
     */
    suspend fun processMarketPrice(symbol: String, livePrice: Double) {
        engine.processMarketPrice(symbol, livePrice)
    }

    /** Manually close a paper trade at the given price */
    suspend fun closeTradeManual(tradeId: String, closePrice: Double): Boolean {
        return engine.closeTradeManual(tradeId, closePrice)
    }

    /** Reset the paper account with a new balance and the current signal ids */
    suspend fun resetAccount(newBalance: Double = 10000.0, currentSignalIds: Set<String> = emptySet()) {
        engine.resetAccount(newBalance, currentSignalIds)
    }
}
