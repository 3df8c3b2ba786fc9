/*
 * Checks MarketViewModel's calendar filtering and refresh behaviour against events stored in the
 * database, and its fallback to repository events when the database holds no calendar.
 * Robolectric's main looper is idled by hand after construction and after refresh, so delivered
 * data and delayed work run before each assertion.
 */
package com.example.technoprofit.ui.screens.market

import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MarketViewModelTest {
    /**
     * Clears the database after each test so the second test starts with no economic_calendar
     * node.
     */
    @After fun reset() = FirebaseDatabase.resetForTests()

    @Test fun calendarFiltersAndRefreshKeepsLiveCalendarAndFavourites() {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // One HIGH event today and one LOW event 86,400,000 ms (one day) later, so the period
        // filters can tell them apart.
        FirebaseDatabase.getInstance().getReference("economic_calendar").setValue(mapOf(
            "a" to mapOf("title" to "CPI", "date" to day.format(Date()), "time" to "10:00", "importance" to "HIGH"),
            "b" to mapOf("title" to "PMI", "date" to day.format(Date(System.currentTimeMillis() + 86_400_000)), "time" to "11:00", "importance" to "LOW")
        ))
        val vm = MarketViewModel()
        ShadowLooper.idleMainLooper()
        fun titles() = vm.uiState.value.filteredEvents.map { it.title }
        // Before any filter is chosen, both events are listed in date order and the next
        // high-impact item is "CPI • 10:00".
        assertEquals(listOf("CPI", "PMI"), titles())
        assertEquals("CPI • 10:00", vm.uiState.value.nextHighImpactNews)
        vm.selectCalendarPeriod(CalendarPeriod.TOMORROW)
        assertEquals(listOf("PMI"), titles())
        // WEEK takes in both days; adding the HIGH impact filter then drops the LOW PMI event.
        vm.selectCalendarPeriod(CalendarPeriod.WEEK)
        vm.selectImpactFilter(ImpactLevel.HIGH)
        assertEquals(listOf("CPI"), titles())

        // Silver is made a favourite before refresh; after two seconds of looper time, the refresh
        // must keep both the stored calendar with its filters and the favourite.
        vm.toggleFavorite(vm.uiState.value.commodities.first { it.symbol == "XAGUSD" })
        vm.refresh()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("CPI"), titles())
        assertTrue(vm.uiState.value.favorites.any { it.symbol == "XAGUSD" })
    }

    /**
     * With no economic_calendar node, the list comes from the repository's own events, and the
     * next high-impact item uses its CPI entry at 15:30.
     */
    @Test fun repositoryEventsAreListedWhenTheDatabaseHasNoCalendar() {
        val vm = MarketViewModel()
        ShadowLooper.idleMainLooper()
        vm.refresh()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("مؤشر أسعار المستهلك CPI", "ثقة المستهلك"), vm.uiState.value.filteredEvents.map { it.title })
        assertEquals("مؤشر أسعار المستهلك CPI • 15:30", vm.uiState.value.nextHighImpactNews)
    }
}
