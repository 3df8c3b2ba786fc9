/*
 * Drives TradingJournalScreen through its add dialog to save an XAUUSD entry, then checks where
 * that entry ends up: the on-screen list, the trading_journal/{uid} node in Firebase Database, and
 * JournalRepository's own list. One test clears all entries through JournalRepository and expects
 * both stores to be empty. The other types a fractional pips value and expects nothing to be saved
 * anywhere. Each test calls addEntry first, because it signs in before the screen content is set.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.data.model.UserData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TradingJournalTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After fun reset() = resetStandIns()

    @Test
    fun addedEntryIsListedAndSynced_clearAllEmptiesBoth() {
        val uid = addEntry("35")

        compose.onNodeWithText("XAUUSD").assertExists()
        // single() fails unless exactly one child was written, so a duplicate save also fails the
        // test.
        val stored = node("trading_journal/$uid").children.single().getValue(JournalEntry::class.java)!!
        assertEquals("XAUUSD" to 35, stored.symbol to stored.resultPips)

        JournalRepository(app).clearAllEntries()
        assertEquals(emptyList<JournalEntry>(), JournalRepository(app).getEntries())
        assertFalse(node("trading_journal/$uid").exists())
    }

    @Test
    fun decimalPipsAreNotSavedAsZero() {
        // 12.5 is not a whole number of pips; the save must be refused rather than stored as 0.
        val uid = addEntry("12.5")

        assertEquals(emptyList<JournalEntry>(), JournalRepository(app).getEntries())
        assertFalse(node("trading_journal/$uid").exists())
    }

    /** Signs in, opens the journal and saves an XAUUSD entry with [pips]; returns the uid. */
    private fun addEntry(pips: String): String {
        val uid = signInWith(UserData(name = "Lina"))
        compose.setContent { TradingJournalScreen(onBack = {}) }
        compose.onNodeWithContentDescription("Add").performClick()
        // Each field is matched by its label text together with hasSetTextAction, so only the
        // editable field is picked and not a plain text node.
        compose.onNode(hasSetTextAction() and hasText("الرمز (مثلاً EURUSD)")).performTextReplacement("XAUUSD")
        compose.onNode(hasSetTextAction() and hasText("النتيجة (Pips)")).performTextReplacement(pips)
        compose.onNodeWithText("حفظ").performClick()
        return uid
    }
}
