/*
 * Renders the preferences section of the profile list as one settings group. The theme and
 * language entries set shared dialog flags. Seven entries pass their clicks straight to the
 * caller's navigation callbacks. Two toggles show flags from the current UI state and hand each
 * change to the view model.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

/**
 * Holds the caller's callbacks, view model and state holders; uiState is read only through value
 * inside invoke, so each composition sees the latest state and recomposes when it changes.
 */
class ProfileScreenPreferencesItem(
    private val onPaperTradingRequested: () -> Unit,
    private val onPriceAlertsRequested: () -> Unit,
    private val onTradingJournalRequested: () -> Unit,
    private val onChatRoomRequested: () -> Unit,
    private val onRiskCalculatorRequested: () -> Unit,
    private val onMarketSessionsRequested: () -> Unit,
    private val onLocalPricesRequested: () -> Unit,
    private val viewModel: ProfileViewModel,
    private val uiState: State<ProfileUiState>,
    private val showThemeDialog: MutableState<Boolean>,
    private val showLangDialog: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsGroup(stringResource(R.string.app_theme)) {
            // Appends the theme's labelAr in parentheses, so a resource title "Theme" with labelAr
            // "X" becomes "Theme (X)"; this text changes whenever selectedTheme changes.
            val themeTitle = stringResource(R.string.app_theme) + " (${uiState.value.selectedTheme.labelAr})"
            SettingsItem(
                title = themeTitle,
                icon = Icons.Filled.Palette,
                onClick = { showThemeDialog.value = true }
            )
            // The language value is shown exactly as the state holds it, with no lookup from code
            // to display name.
            SettingsItem(
                title = stringResource(R.string.app_lang) + " (${uiState.value.language})", 
                icon = Icons.Filled.Language, 
                onClick = { showLangDialog.value = true }
            )
            
            // This entry and the six after it pass their callbacks directly, so a click runs the
            // caller's handler with nothing done here first.
            SettingsItem(
                title = stringResource(R.string.paper_trading),
                icon = Icons.Filled.ShowChart,
                onClick = onPaperTradingRequested
            )
            SettingsItem(
                title = stringResource(R.string.price_alerts),
                icon = Icons.Filled.NotificationsActive,
                onClick = onPriceAlertsRequested
            )
            SettingsItem(
                title = stringResource(R.string.trading_journal),
                icon = Icons.Filled.Book,
                onClick = onTradingJournalRequested
            )
            SettingsItem(
                title = stringResource(R.string.chat_room),
                icon = Icons.Filled.Forum,
                onClick = onChatRoomRequested
            )
            SettingsItem(
                title = stringResource(R.string.risk_calculator),
                icon = Icons.Filled.Calculate,
                onClick = onRiskCalculatorRequested
            )
            SettingsItem(
                title = stringResource(R.string.market_sessions),
                icon = Icons.Filled.Schedule,
                onClick = onMarketSessionsRequested
            )
            SettingsItem(
                title = stringResource(R.string.local_prices),
                icon = Icons.Filled.LocationOn,
                onClick = onLocalPricesRequested
            )

            // Toggling has to go through the view model, because this item never writes
            // notificationsEnabled itself and only renders the flag it reads.
            SettingsToggleItem(
                title = stringResource(R.string.notifications),
                icon = Icons.Filled.Notifications,
                isChecked = uiState.value.notificationsEnabled,
                // The new checked value is ignored; the view model flips its own state.
                onCheckedChange = remember(viewModel) { { _: Boolean -> viewModel.toggleNotifications() } }
            )
            // Works like the notifications toggle: the checked state comes from showAiGoldReport,
            // and each change calls toggleAiGoldReport through a lambda remembered per view model.
            SettingsToggleItem(
                title = "تقرير الذهب اليومي",
                icon = Icons.Filled.SmartToy,
                isChecked = uiState.value.showAiGoldReport,
                onCheckedChange = remember(viewModel) { { _: Boolean -> viewModel.toggleAiGoldReport() } }
            )
        }
    }
}
