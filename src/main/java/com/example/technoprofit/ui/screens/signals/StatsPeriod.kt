package com.example.technoprofit.ui.screens.signals

/**
 * Enum representing the time periods for which signal statistics can be viewed.
 */
enum class StatsPeriod {
    /**
     * DAILY is the period SignalsUiState selects by default.
     */
    DAILY,
    WEEKLY,
    MONTHLY
}
