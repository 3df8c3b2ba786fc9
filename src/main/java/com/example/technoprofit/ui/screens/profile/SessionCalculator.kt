package com.example.technoprofit.ui.screens.profile

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Calculator for dynamically determining market session activity based on exact GMT hours
 * and converting them to the user's local time.
 */
class SessionCalculator(val nowMs: Long) {

    /**
     * The user's local timezone offset from UTC in hours (e.g. 6 for UTC+6).
     */
    val offsetHours: Int = TimeZone.getDefault().getOffset(nowMs) / (3600 * 1000)

    /**
     * Determines if the Forex market is currently open based on UTC time:
     * - Open: Sunday 22:00 UTC to Friday 22:00 UTC.
     * - Closed: Saturday, and Sunday before 22:00 UTC.
     */
    fun isMarketOpen(): Boolean {
        return when (utcDayOfWeek) {
            java.util.Calendar.SUNDAY -> utcHour >= 22
            java.util.Calendar.MONDAY,
            java.util.Calendar.TUESDAY,
            java.util.Calendar.WEDNESDAY,
            java.util.Calendar.THURSDAY -> true
            java.util.Calendar.FRIDAY -> utcHour < 22
            else -> false
        }
    }

    /**
     * Returns a formatted countdown string (e.g. "14:32:45") until the next market open
     * (Sunday 22:00 UTC), calculated accurately in real-time.
     */
    fun getMarketOpenCountdown(): String {
        // Hours are not wrapped at 24, so Saturday 10:00 UTC gives "36:00:00".
        val cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = nowMs
        cal.set(java.util.Calendar.HOUR_OF_DAY, 22)
        cal.set(java.util.Calendar.MINUTE, 0)
        cal.set(java.util.Calendar.SECOND, 0)
        cal.set(java.util.Calendar.MILLISECOND, 0)

        // Stops at the first Sunday 22:00 strictly after now; Sunday after 22:00 rolls to the next
        // week.
        while (cal.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY || cal.timeInMillis <= nowMs) {
            cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
        }

        val diffMs = cal.timeInMillis - nowMs
        val totalSeconds = diffMs / 1000
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60

        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
    }

    /**
     * Formats the given exact GMT session open/close hours and minutes into a local
     * range string (e.g. "13:00 - 22:00").
     */
    fun formatLocalExactRange(gmtOpenH: Int, gmtOpenM: Int, gmtCloseH: Int, gmtCloseM: Int): String {
        // Adding 1440 keeps the sum non-negative before the modulo; e.g. 02:30 GMT at offset -5
        // gives 21:30. offsetHours drops fractional hours, so UTC+5:30 counts as +5.
        val openMins = (gmtOpenH * 60 + gmtOpenM + offsetHours * 60 + 1440) % 1440
        val closeMins = (gmtCloseH * 60 + gmtCloseM + offsetHours * 60 + 1440) % 1440

        val openH = openMins / 60
        val openM = openMins % 60
        val closeH = closeMins / 60
        val closeM = closeMins % 60

        return String.format(Locale.US, "%02d:%02d - %02d:%02d", openH, openM, closeH, closeM)
    }

    /**
     * Determines if the market session is currently active precisely based on GMT hour/minutes.
     */
    fun isSessionActiveExact(gmtOpenH: Int, gmtOpenM: Int, gmtCloseH: Int, gmtCloseM: Int): Boolean {
        // Weekend closure overrides session hours.
        if (!isMarketOpen()) return false

        // Minutes since UTC midnight, 0 to 1439.
        val currentMins = currentMinuteOfDay
        val gmtOpenTotal = gmtOpenH * 60 + gmtOpenM
        val gmtCloseTotal = gmtCloseH * 60 + gmtCloseM

        // Equal open and close times fall to the wrapping branch and count as active all day.
        return if (gmtOpenTotal < gmtCloseTotal) {
            currentMins in gmtOpenTotal until gmtCloseTotal
        } else {
            currentMins >= gmtOpenTotal || currentMins < gmtCloseTotal
        }
    }

    /**
     * Calculates countdown based on exact GMT hour/minutes.
     */
    fun getSessionOpenCountdownExact(gmtOpenH: Int, gmtOpenM: Int): String {
        val cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = nowMs
        cal.set(java.util.Calendar.HOUR_OF_DAY, gmtOpenH)
        cal.set(java.util.Calendar.MINUTE, gmtOpenM)
        cal.set(java.util.Calendar.SECOND, 0)
        cal.set(java.util.Calendar.MILLISECOND, 0)

        // A session opening exactly now targets tomorrow; weekends are not skipped, and leftover
        // seconds are truncated.
        if (cal.timeInMillis <= nowMs) {
            cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
        }

        val diffMs = cal.timeInMillis - nowMs
        val totalMins = diffMs / (60 * 1000)
        val h = totalMins / 60
        val m = totalMins % 60
        return String.format(Locale.US, "%02d:%02d", h, m)
    }


    /**
     * These initializers run in declaration order during construction, so utcCal must precede the
     * values read from it.
     */
    private val utcCal = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        timeInMillis = nowMs
    }
    private val utcDayOfWeek = utcCal.get(java.util.Calendar.DAY_OF_WEEK) // SUNDAY=1 ... SATURDAY=7
    private val utcHour = utcCal.get(java.util.Calendar.HOUR_OF_DAY)
    private val utcMinute = utcCal.get(java.util.Calendar.MINUTE)
    private val currentMinuteOfDay = utcHour * 60 + utcMinute
}
