/*
 * Three calendar periods, declared as today, tomorrow, then week.
 */
package com.example.technoprofit.ui.screens.market

enum class CalendarPeriod {
    TODAY, TOMORROW, WEEK
}
