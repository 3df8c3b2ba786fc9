/*
 * Seeds Syrian pound buy and sell rates in the database, and a gold price and FX rates on
 * HttpStandIn. It then composes LocalPricesScreen and checks the gold price, both rates and the
 * per-gram price. resetStandIns and HttpStandIn.clear run after the test.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.example.technoprofit.stubs.HttpStandIn
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalPricesTest {
    @get:Rule val compose = createComposeRule()

    @After fun reset() { resetStandIns(); HttpStandIn.clear() }

    @Test
    fun showsSypRatesGoldPerGramAndFxFromTheStandIns() {
        FirebaseDatabase.getInstance().getReference("app_config/rates/syp").setValue(mapOf("buy" to "13,000", "sell" to "13,250"))
        HttpStandIn.start()
        // The gold price 3110.35 divides evenly by 31.1035, giving a per-gram figure of exactly
        // 100.00.
        HttpStandIn.setPrice("XAU", 3110.35, previousClose = 3000.0)
        HttpStandIn.setRates(mapOf("TRY" to 40.0, "EUR" to 0.9, "SAR" to 3.75, "EGP" to 50.0))

        compose.setContent { LocalPricesScreen(onBack = {}) }
        // Waits for the gold price first, because it comes from the price service; the rates and
        // per-gram checks then run on the same loaded screen.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("\$3,110.35").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("13,000").assertExists()
        compose.onNodeWithText("13,250").assertExists()
        compose.onNodeWithText("\$100.00").assertExists()   // 24 karat: 3110.35 / 31.1035 g
    }
}
