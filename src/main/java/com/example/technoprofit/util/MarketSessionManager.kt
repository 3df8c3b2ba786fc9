/*
 * Turns the device's local clock into a trading-session label and a countdown to that session's
 * next boundary. getCurrentSession reads the day and time from Calendar.getInstance, so results
 * follow the default time zone. It returns a fixed closed result on weekends; otherwise it maps
 * minutes since midnight to a band and passes that band's boundary to formatCountdown.
 */
package com.example.technoprofit.util

import java.util.Calendar
import java.util.Locale

object MarketSessionManager {

    fun getCurrentSession(): SessionInfo {
        val cal = Calendar.getInstance() 
        val day = cal.get(Calendar.DAY_OF_WEEK)
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val min  = cal.get(Calendar.MINUTE)
        val sec  = cal.get(Calendar.SECOND)

        // Saturday and Sunday are closed.
        if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
            // The weekend result carries placeholder countdown text instead of a computed value.
            return SessionInfo("السوق مغلق (عطلة)", "🏝️", false, "يفتح السوق فجر الإثنين", "--:--:--")
        }

        // Minutes since midnight: 16:29 gives 989 and stays in the London band (< 990), while
        // 16:30 gives 990 and moves to New York.
        val timeNow = hour * 60 + min

        return when {
            // 00:00 - 01:00 AM: Market Closed
            timeNow < 60 -> SessionInfo(
                "إغلاق السوق", "🏁", false,
                "باقي لافتتاح اليوم", formatCountdown(1, 0, hour, min, sec)
            )
            
            // 01:00 - 10:00 AM: Asian Pre-Market / Asian Session
            timeNow < 180 -> SessionInfo(
                "الاستعداد لآسيا", "🇯🇵", true,
                "باقي لافتتاح آسيا", formatCountdown(3, 0, hour, min, sec)
            )
            // From 03:00 until 10:00 the countdown targets 10:00.
            timeNow < 600 -> SessionInfo(
                "الجلسة الآسيوية", "🇯🇵", true,
                "باقي لافتتاح لندن", formatCountdown(10, 0, hour, min, sec)
            )
            
            // 10:00 AM - 04:30 PM: London Session
            timeNow < 990 -> SessionInfo(
                "جلسة لندن", "🇬🇧", true,
                "باقي لافتتاح نيويورك", formatCountdown(16, 30, hour, min, sec)
            )
            
            // 04:30 PM - 11:00 PM: New York Session
            timeNow < 1380 -> SessionInfo(
                "جلسة نيويورك", "🇺🇸", true,
                "باقي لإغلاق نيويورك", formatCountdown(23, 0, hour, min, sec)
            )
            
            // 11:00 PM - midnight: Market Closed (Night)
            else -> SessionInfo(
                "ركود السوق", "💤", false,
                "باقي لإغلاق اليوم", formatCountdown(24, 0, hour, min, sec)
            )
        }
    }

    /**
     * Subtracts the current seconds of day from the target and adds a day if the result is
     * negative. For example, target 10:00 at 09:58:30 gives 36000 - 35910 = 90, which prints as
     * "00:01:30".
     */
    private fun formatCountdown(targetH: Int, targetM: Int, curH: Int, curM: Int, curS: Int): String {
        var totalSecs = (targetH * 3600 + targetM * 60) - (curH * 3600 + curM * 60 + curS)
        if (totalSecs < 0) totalSecs += 24 * 3600 
        val hrs = totalSecs / 3600
        val mins = (totalSecs % 3600) / 60
        val secs = totalSecs % 60
        // Locale.US keeps ASCII digits whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d:%02d", hrs, mins, secs)
    }
}
