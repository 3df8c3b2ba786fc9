/*
 * Checks the broker list and detail screens together by switching between them on a single
 * remembered id inside one composition. It clicks the XM entry, checks that the detail shows its
 * regulators, then presses the open-account button. Robolectric's shadow application then supplies
 * the activity intent that was started, and its action and URL are asserted.
 */
package com.example.technoprofit.ui.screens.brokers

import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class BrokersScreensTest {
    @get:Rule val rule = createComposeRule()

    @Test fun listOpensDetailAndTheAccountLink() {
        rule.setContent {
            // A null id shows the list; clicking a broker stores its id, which recomposes into the
            // detail screen.
            var id by remember { mutableStateOf<String?>(null) }
            val current = id
            if (current == null) BrokersListScreen(onBrokerClick = { id = it }, onBack = {})
            else BrokerDetailScreen(brokerId = current, onBack = {})
        }
        rule.onNodeWithText("XM").performClick()
        rule.onNodeWithText("ASIC, CySEC, FSC").assertExists()
        rule.onNodeWithText("افتح حساب").performClick()
        // nextStartedActivity returns the intent that the open-account button passed to
        // startActivity.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The expected URL string must match exactly, including its query parameters.
        assertEquals("https://clicks.pipaffiliates.com/c?c=YOUR_AFFILIATE_ID&l=ar&p=1", intent.dataString)
    }
}
