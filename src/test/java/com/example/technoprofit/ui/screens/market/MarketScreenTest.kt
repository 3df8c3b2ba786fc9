/*
 * Sets a gold price with a previous close on HttpStandIn, composes MarketScreen, and waits for the
 * formatted price and daily change to appear.
 */
package com.example.technoprofit.ui.screens.market

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.example.technoprofit.stubs.HttpStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class MarketScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test fun livePriceFromThePriceServiceShows() {
        HttpStandIn.start()
        // The change is (2512.5 − 2500) / 2500 = 0.005, so the screen must show "+0.50%" next to
        // the price "2,512.50".
        HttpStandIn.setPrice("XAU", 2512.5, previousClose = 2500.0)
        rule.setContent { MarketScreen(onNavigateToTechnicals = {}, onOpenLink = {}, onNavigateToBrokerSearch = {}) }
        // Allows 15 seconds, since the price arrives from the price service rather than being set
        // directly.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("2,512.50").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("+0.50%").fetchSemanticsNodes().isNotEmpty().let { check(it) }
    }
}
