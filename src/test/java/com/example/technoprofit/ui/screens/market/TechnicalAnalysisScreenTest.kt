package com.example.technoprofit.ui.screens.market

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class TechnicalAnalysisScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun reset() = FirebaseDatabase.resetForTests()

    @Test fun technicalsAndAssistantFromTheDatabase() {
        val db = FirebaseDatabase.getInstance()
        db.getReference("new_technicals/XAUUSD/1").setValue(mapOf(
            "livePrice" to 2400.5,
            "advancedMetrics" to mapOf("confidenceScore" to 70, "volatilityState" to "Normal"),
            "timeframes" to mapOf(
                "1h" to mapOf("summary" to "Strong Buy", "oscillators" to "Buy", "movingAverages" to "Sell", "confidence" to 81, "volatility" to "High"),
                "4h" to mapOf("summary" to "Sell", "oscillators" to "Sell", "movingAverages" to "Sell", "confidence" to 55, "volatility" to "Normal")
            )
        ))
        db.getReference("infinity_assistant/XAUUSD").setValue(mapOf("timeframe" to "1h", "liquidityAction" to "انتظر الارتداد"))

        rule.setContent { TechnicalAnalysisScreen(symbol = "XAUUSD", onBack = {}) }
        rule.onNodeWithText("الملخص: Strong Buy").assertExists()
        rule.onNodeWithText("Confidence 81%").assertExists()
        rule.onNodeWithText("انتظر الارتداد").assertExists()

        rule.onNodeWithText("4h").performClick()
        rule.onNodeWithText("الملخص: Sell").assertExists()
        rule.onNodeWithText("Confidence 55%").assertExists()
    }
}
