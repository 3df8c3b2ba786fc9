/*
 * Renders RiskCalculatorScreen on its own and types the entry, stop loss and take profit into
 * fields found by their label text. It then checks the lot size, the reward and the risk/reward
 * ratio, and checks that the results section disappears when entry equals stop.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RiskCalculatorTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * performTextReplacement replaces the field's whole content, so typing the stop loss again
     * later overwrites the value instead of appending to it.
     */
    private fun type(label: Int, value: String) =
        compose.onNode(hasSetTextAction() and hasText(app.getString(label))).performTextReplacement(value)

    @Test
    fun goldLotRewardAndRatio_andNoResultWhenEntryEqualsStop() {
        compose.setContent { RiskCalculatorScreen(onBack = {}) }
        // Defaults: balance 1000, risk 1 %, gold (100 oz a lot).
        type(R.string.entry_price, "2000")
        type(R.string.stop_loss, "1990")
        type(R.string.take_profit, "2030")
        // Risk is 1% of 1000 = $10; the stop is 10 away, which is $1000 for a 100 oz lot, so the
        // lot is 10 / 1000 = 0.01; the target is 30 away, giving 30 × 100 × 0.01 = $30 and a ratio
        // of 30 / 10 = 3.
        compose.onNodeWithText("0.01").assertExists()
        compose.onNodeWithText("\$30.00").assertExists()
        compose.onNodeWithText("1:3.00").assertExists()

        // With entry equal to stop the distance at risk is zero, and the screen must then show no
        // results section at all.
        type(R.string.stop_loss, "2000")
        compose.onNodeWithText(app.getString(R.string.calc_results)).assertDoesNotExist()
    }
}
