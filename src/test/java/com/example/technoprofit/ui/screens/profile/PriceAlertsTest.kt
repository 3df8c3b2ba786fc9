package com.example.technoprofit.ui.screens.profile

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.data.model.UserData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PriceAlertsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After fun reset() = resetStandIns()

    private fun idleUntil(done: () -> Boolean) {
        repeat(200) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
        error("condition not reached")
    }

    @Test
    fun belowAlertKeepsItsIdAndDirectionAfterTheScreenRestarts() {
        val uid = signInWith(UserData(name = "Ali"))
        val first = PriceAlertsViewModel(app)
        var saved = false
        first.saveAlert("XAUUSD", 2000.0, isAbove = false, note = "دعم") { saved = true }
        idleUntil { saved }
        val id = first.alerts.value.first().id
        assertTrue(id.isNotEmpty())

        val restarted = PriceAlertsViewModel(app)
        idleUntil { !restarted.isLoading.value }
        val alert = restarted.alerts.value.single()
        assertEquals(id, alert.id)
        assertFalse(alert.isAbove)
        assertEquals(false, node("price_alerts/$uid/$id/isAbove").value)
    }
}
