/*
 * Returns a suspend block that turns the form's state holders into one economic-calendar record,
 * writes it to Firebase Realtime Database and reports the outcome in a snackbar. On success it
 * clears some text fields, and every path ends by resetting isSaving.
 */
package com.example.technoprofit.ui.screens.admin

import java.util.Calendar
import java.util.Locale
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.technoprofit.ui.screens.market.ImpactLevel
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

internal fun AddEconomicEventSaveCoroutine(
    snackbarHostState: SnackbarHostState,
    titleAr: MutableState<String>,
    title: MutableState<String>,
    date: MutableState<String>,
    time: MutableState<String>,
    country: MutableState<String>,
    currency: MutableState<String>,
    impact: MutableState<ImpactLevel>,
    actual: MutableState<String>,
    forecast: MutableState<String>,
    previous: MutableState<String>,
    goldImpact: MutableState<String>,
    goldImpactDescription: MutableState<String>,
    isSaving: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit {
    return {
        try {
            // The calendar sorts on "yyyy-MM-dd HH:mm"; the form's "dd/MM" gets the current year.
            val dayMonth = date.value.trim().split("/")
            // A "day/month" entry such as "5/3" becomes "<current year>-03-05"; any other shape
            // passes through trimmed, and a non-numeric part throws into the catch below.
            val isoDate = if (dayMonth.size == 2) String.format(Locale.US, "%d-%02d-%02d",
                Calendar.getInstance().get(Calendar.YEAR), dayMonth[1].trim().toInt(), dayMonth[0].trim().toInt()) else date.value.trim()
            // push() creates a child under a new generated key, which is also stored as the
            // record's id; await() suspends until the write succeeds or throws.
            FirebaseDatabase.getInstance().getReference("economic_calendar").push().apply {
                setValue(
                    mapOf(
                        "id" to key,
                        "titleAr" to titleAr.value,
                        "title" to title.value,
                        "nextRelease" to "$isoDate ${time.value}",
                        "date" to isoDate,
                        "time" to time.value,
                        "country" to country.value,
                        "currency" to currency.value,
                        "importance" to impact.value.name,
                        "actual" to actual.value,
                        "forecast" to forecast.value,
                        "previous" to previous.value,
                        "goldImpact" to goldImpact.value,
                        "goldImpactDescription" to goldImpactDescription.value
                    )
                ).await()
            }
            // Only the titles, actual and gold-impact description are cleared; the other fields
            // keep their values.
            snackbarHostState.showSnackbar("تم إضافة الخبر بنجاح ✅")
            titleAr.value = ""
            title.value = ""
            actual.value = ""
            goldImpactDescription.value = ""
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("خطأ: ${e.message}")
        } finally {
            // Runs after success or failure so the spinner always returns to the save icon.
            isSaving.value = false
        }
    }
}
