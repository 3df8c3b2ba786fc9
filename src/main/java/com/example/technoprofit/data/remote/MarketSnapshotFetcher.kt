package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.ui.screens.market.EconomicEvent
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * MarketSnapshotFetcher
 *
 * Performs a one-shot fetch of all live data needed to build a fully-populated
 * MarketSnapshot.
 *
 * Every Firebase call is wrapped in withTimeoutOrNull so a slow or failing node
 * makes the corresponding field come back null instead of hanging.
 */
object MarketSnapshotFetcher {

    suspend fun fetch(includeEvents: Boolean = true): MarketSnapshot {
        val db = FirebaseDatabase.getInstance()

        // ── 1. Live Price + Change % ──────────────────────────────────────────
        // Try the top-level nodes first, fall back to advancedMetrics
        val advSnap: DataSnapshot? = withTimeoutOrNull(8_000) {
            try { db.getReference("new_technicals/XAUUSD/1").get().await() }
            catch (e: Exception) { null }
        }

        val livePriceRaw = advSnap?.child("livePrice")?.value
            ?: advSnap?.child("advancedMetrics/livePrice")?.value
        val livePriceStr = livePriceRaw?.toString()

        // Top-level changePercent wins, then advancedMetrics changePercent, then dayChange.
        val changeRaw = advSnap?.child("changePercent")?.value
            ?: advSnap?.child("advancedMetrics/changePercent")?.value
            ?: advSnap?.child("advancedMetrics/dayChange")?.value
        val changeStr = changeRaw?.toString()

        val isPositive = advSnap?.child("isPositive")?.getValue(Boolean::class.java)
            ?: advSnap?.child("advancedMetrics/isPositive")?.getValue(Boolean::class.java)
            ?: !(changeStr ?: "").trim().startsWith("-")

        // ── 2. Market Update (trend, sentiment) ──────────────────────────────
        val marketUpdate = withTimeoutOrNull(6_000) {
            try {
                db.getReference("market_update").get().await()
                    .getValue(MarketUpdate::class.java)
            } catch (e: Exception) { null }
        }

        // ── 3. Latest Signal (first item from flow) ───────────────────────────
        val latestSignal: Signal? = withTimeoutOrNull(8_000) {
            try {
                // first() waits for the first emission, so only the timeout bounds this wait.
                FirebaseSignalService().getLatestSignalFlow().first()
            } catch (e: Exception) { null }
        }

        // ── 4. Today's Economic Events (optional) ─────────────────────────────
        val todayEvents: List<EconomicEvent> = if (!includeEvents) {
            emptyList()
        } else withTimeoutOrNull(8_000) {
            try {
                // Uses the device's default time zone; a prefix match keeps entries whose date
                // carries a time after the day.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                FirebaseCalendarService().getCalendarFlow()
                    .first()
                    .filter { it.date.trim().startsWith(today) }
            } catch (e: Exception) { null }
        } ?: emptyList()

        // ── 5. Normalize price string (ensure $ prefix) ───────────────────────
        val normalizedPrice = livePriceStr?.let {
            // Adds the dollar sign only when absent, so "2345.6" becomes "$2345.6" and "$2345.6"
            // is left as is.
            if (!it.contains("$")) "\$$it" else it
        }

        return MarketSnapshot(
            goldPrice     = normalizedPrice,
            goldChange    = changeStr,
            goldUp        = isPositive,
            trend         = marketUpdate?.trend,
            summary       = marketUpdate?.summary,
            buySentiment  = marketUpdate?.buySentiment,
            latestSignal  = latestSignal,
            todaysEvents  = todayEvents
        )
    }
}
