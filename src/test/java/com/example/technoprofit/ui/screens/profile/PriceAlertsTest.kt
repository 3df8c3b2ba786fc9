/*
 * Drives PriceAlertsViewModel, PriceAlertRepository and PriceAlertEngine directly, with no UI, for
 * a signed-in user. One test saves a "below" alert and checks that a new view model reads back the
 * same id and direction. The other feeds price ticks and checks that a crossing notifies once and
 * marks the alert inactive, both in the database and in the local list.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.data.model.PriceAlert
import com.example.technoprofit.data.repository.PriceAlertRepository
import com.example.technoprofit.service.PriceAlertEngine
import kotlinx.coroutines.runBlocking
import com.example.technoprofit.data.model.UserData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PriceAlertsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After fun reset() = resetStandIns()

    /**
     * Idles the main looper up to 200 times with 10 ms sleeps in between, so it waits a little
     * over two seconds before failing.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
        error("condition not reached")
    }

    @Test
    fun belowAlertKeepsItsIdAndDirectionAfterTheScreenRestarts() {
        val uid = signInWith(UserData(name = "Ali"))
        val first = PriceAlertsViewModel(app)
        var saved = false
        // Completion is known only through the callback, which is why the wait polls a flag
        // instead of the alert list.
        first.saveAlert("XAUUSD", 2000.0, isAbove = false, note = "دعم") { saved = true }
        idleUntil { saved }
        val id = first.alerts.value.first().id
        assertTrue(id.isNotEmpty())

        // A second view model stands in for the restarted screen. It must load the one stored
        // alert with the same id and isAbove false, and the database node must hold false too.
        val restarted = PriceAlertsViewModel(app)
        idleUntil { !restarted.isLoading.value }
        val alert = restarted.alerts.value.single()
        assertEquals(id, alert.id)
        assertFalse(alert.isAbove)
        assertEquals(false, node("price_alerts/$uid/$id/isAbove").value)
    }

    @Test
    fun tickCrossingAnActiveAlertNotifiesOnceAndSwitchesItOff() {
        val uid = signInWith(UserData(name = "Ali"))
        val repo = PriceAlertRepository(app)
        // The alert is saved under "XAU/USD" while ticks use "XAUUSD", so the engine is expected
        // to match the two symbol forms.
        runBlocking { repo.saveAlert(PriceAlert(symbol = "XAU/USD", targetPrice = 2000.0, isAbove = false)) }
        val id = repo.getLocalAlertsList().single().id

        PriceAlertEngine.checkPriceTicks(app, "XAUUSD", 2010.0)   // above a "below" target: nothing
        // 1995 is below the 2000 target, so this tick triggers the alert and sets isActive to
        // false in the database.
        PriceAlertEngine.checkPriceTicks(app, "XAUUSD", 1995.0)
        idleUntil { node("price_alerts/$uid/$id/isActive").value == false }
        // A further crossing after deactivation must not notify again; the fixed idling gives any
        // stray notification time to appear.
        PriceAlertEngine.checkPriceTicks(app, "XAUUSD", 1990.0)
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        assertFalse(repo.getLocalAlertsList().single().isActive)
    }
}
