/*
 * Checks TechnicalAnalysisScreen against technicals and assistant data stored in the database,
 * including switching timeframe. It also checks that the TechnicalGauge arc is drawn red near its
 * sell end, by rendering the view into a bitmap in native graphics mode and sampling a pixel on
 * the arc.
 */
package com.example.technoprofit.ui.screens.market

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.technoprofit.ui.components.market.TechnicalGauge
import com.google.firebase.database.FirebaseDatabase
import kotlin.math.cos
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class TechnicalAnalysisScreenTest {
    @get:Rule val rule = createComposeRule()

    @After fun reset() = FirebaseDatabase.resetForTests()

    @Test fun technicalsAndAssistantFromTheDatabase() {
        val db = FirebaseDatabase.getInstance()
        // Two timeframes with different summaries and confidences let the test check that the 4h
        // tab replaces the 1h values on screen.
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
        // The 1h values are shown before any tab is clicked.
        rule.onNodeWithText("الملخص: Strong Buy").assertExists()
        rule.onNodeWithText("Confidence 81%").assertExists()
        rule.onNodeWithText("انتظر الارتداد").assertExists()

        rule.onNodeWithText("4h").performClick()
        rule.onNodeWithText("الملخص: Sell").assertExists()
        rule.onNodeWithText("Confidence 55%").assertExists()
    }

    /**
     * Native graphics mode makes view.draw produce real pixels, so the colour can be sampled.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun gaugeScaleIsRedAtItsSellEnd() {
        lateinit var view: View
        // Captures the hosting view during composition so it can be drawn into a bitmap once
        // layout is idle.
        rule.setContent { view = LocalView.current; TechnicalGauge("", 0f, 0, 0, 0, expanded = false) }
        rule.waitForIdle()
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // The arc's stroke width, 10 dp converted to pixels with the test density.
        val stroke = 10 * rule.density.density
        val radius = image.width / 2f - stroke
        // on the arc, 10 degrees up from its left (sell) end
        val x = image.width / 2f - radius * cos(Math.toRadians(10.0)).toFloat()
        val y = image.width / 2f - stroke / 2 - radius * sin(Math.toRadians(10.0)).toFloat()
        val pixel = image.getPixel(x.toInt(), y.toInt())
        // A red channel above 200 and a blue channel below 150 count as red; the pixel's hex value
        // is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 150)
    }
}
