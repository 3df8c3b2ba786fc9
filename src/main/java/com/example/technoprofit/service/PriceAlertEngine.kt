/*
 * Checks each price tick against the locally saved price alerts on a shared IO scope. Every active
 * alert whose symbol matches and whose target is crossed posts a notification through
 * PriceAlertNotificationHelper. The alert is then switched inactive in the repository, so later
 * ticks skip it.
 */
package com.example.technoprofit.service

import android.content.Context
import com.example.technoprofit.data.repository.PriceAlertRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PriceAlertEngine {
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Loops through local saved targets, and fires native alerts on match.
     */
    fun checkPriceTicks(context: Context, symbol: String, currentPrice: Double) {
        // Zero or negative prices are dropped before any coroutine starts.
        if (currentPrice <= 0) return

        scope.launch {
            try {
                val repo = PriceAlertRepository(context)
                val allAlerts = repo.getLocalAlertsList()

                for (alert in allAlerts) {
                    if (!alert.isActive) continue
                    if (!isSymbolMatch(alert.symbol, symbol)) continue

                    // Equality counts as a hit. An above alert with target 2000 fires at 2000 or
                    // 2000.5, and a below alert with the same target fires at 2000 or 1999.
                    val triggered = if (alert.isAbove) {
                        currentPrice >= alert.targetPrice
                    } else {
                        currentPrice <= alert.targetPrice
                    }

                    if (triggered) {
                        // Show the price alert notification
                        PriceAlertNotificationHelper.showPriceAlertNotification(context, alert, currentPrice)
                        // Disable Trigger on Repository side
                        repo.toggleAlertActive(alert.id, false)
                    }
                }
            } catch (e: Exception) {
                // Any failure while loading or updating alerts is only logged, and the remaining
                // alerts for this tick are not processed.
                e.printStackTrace()
            }
        }
    }

    private fun isSymbolMatch(alertSymbol: String, tickSymbol: String): Boolean {
        val cleanTarget = alertSymbol.replace("/", "").replace(" ", "").uppercase()
        val cleanTick = tickSymbol.replace("/", "").replace(" ", "").uppercase()
        // Slashes and spaces are stripped and case is ignored, so "xau/usd" equals "XAUUSD".
        // Containment in either direction also matches, so an alert on "XAU" matches a tick on
        // "XAUUSD".
        return cleanTarget == cleanTick || cleanTick.contains(cleanTarget) || cleanTarget.contains(cleanTick)
    }
}
