/*
 * Renders one completed SignalCard, presses its share-result button and checks the chooser intent
 * that starts. The wrapped ACTION_SEND intent must carry text containing the result pips and a
 * content-scheme Uri in EXTRA_STREAM for the shared image.
 */
package com.example.technoprofit.ui.screens.signals

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.ui.components.signals.SignalCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignalCardShareTest {
    @get:Rule val rule = createComposeRule()

    @Test fun completedSignalSharesTheResultImage() {
        val signal = Signal(pair = "XAUUSD", status = "COMPLETED", entry = "2350.5", sl = "2340", tps = listOf(2355.0, 2360.0), highestTpHit = 2, resultPips = "+95 نقطة")
        rule.setContent { SignalCard(signal = signal, isUserVip = false) }
        rule.onNodeWithText("مشاركة النتيجة").performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        var chooser: Intent? = null
        // The intent is polled until it shows up; once found it is kept, because
        // nextStartedActivity removes each intent it returns.
        rule.waitUntil(10_000) { chooser = chooser ?: app.nextStartedActivity; chooser != null }
        // The started intent is the chooser, and the real ACTION_SEND intent sits inside its
        // EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("+95"))
        assertEquals("content", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.scheme)
    }
}
