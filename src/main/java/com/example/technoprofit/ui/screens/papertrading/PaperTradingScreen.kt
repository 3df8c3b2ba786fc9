/*
 * Renders the paper-trading screen from the view model's uiState flow. It shows a balance summary,
 * an auto-trading switch, three tabs (new order, open positions, history) and a last-update line.
 * It also shows dialogs for resetting the account, the VIP upgrade and the auto-trading settings.
 * Trade data is only read from uiState, and every user action goes back through a view model call.
 * Only the reset and settings dialog flags live in local remembered state. View model messages are
 * shown once as snackbars and then cleared, so each message needs the view model to reset it to
 * null afterwards.
 */
package com.example.technoprofit.ui.screens.papertrading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.R
import com.example.technoprofit.data.model.AutoTradingSettings
import com.example.technoprofit.data.model.PaperTrade
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.PurpleAccent
import java.util.Locale

/**
 * These getters read AppColors and PurpleAccent on every access instead of capturing a value once,
 * so a change there is picked up at the next recomposition; the three colors below are fixed
 * constants.
 */
internal val themeSurface: Color get() = AppColors.surface
internal val themeCardBorder: Color get() = AppColors.surfaceHigh
internal val themePurpleAccent: Color get() = PurpleAccent
internal val themeTextMuted = Color(0xFF8E95A5)
internal val ThemeGreen = Color(0xFF00E676)
internal val ThemeRed = Color(0xFFFF5252)

/**
 * Locale.US keeps the comma grouping and the dot decimal whatever the device locale is, e.g.
 * 1234.5 gives "1,234.50" and -50.0 gives "-50.00".
 */
private fun money(amount: Double) = String.format(Locale.US, "%,.2f", amount)

/**
 * Demo trading: order form, open positions and history of the local paper account.
 */
@Composable
fun PaperTradingScreen(
    onNavigateBack: () -> Unit,
    onNavigateToSubscription: () -> Unit,
    viewModel: PaperTradingViewModel = viewModel()
) {
    // Every emission of uiState recomposes this screen, so all tabs and dialogs read one
    // consistent snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // These flags use plain remember, so they reset if the screen leaves composition or is
    // recreated.
    var showReset by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }

    // The effect is keyed on the message, so it restarts when the message changes. showSnackbar
    // suspends until the snackbar is dismissed, and clearMessage runs only after that. A new
    // message arriving meanwhile cancels this run before it clears anything. The same text can
    // show again only after it is cleared back to null in between.
    LaunchedEffect(uiState.message) {
        uiState.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }
    // onConfirmReset only forwards the amount to the view model; closing the dialog is left to
    // onDismiss, which the dialog also passes to its confirm button.
    if (showReset) {
        ResetAccountDialog(onDismiss = { showReset = false }, onConfirmReset = { viewModel.resetAccount(it) })
    }
    // This dialog is driven by view model state rather than a local flag, and its confirm button
    // dismisses it before navigating, so it is not shown again on return.
    if (uiState.showUpgradeDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissUpgradeDialog() },
            title = { Text("ميزة VIP") },
            text = { Text("التداول التلقائي ونسخ الإشارات متاح لمشتركي VIP فقط.") },
            confirmButton = {
                Button(onClick = { viewModel.dismissUpgradeDialog(); onNavigateToSubscription() }) { Text("ترقية الاشتراك") }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissUpgradeDialog() }) { Text("إلغاء") } },
            containerColor = themeSurface
        )
    }
    // The dialog is seeded with the current settings each time it opens, because it leaves
    // composition while hidden. Saving pushes the edited copy to the view model, then hides the
    // dialog.
    if (showSettings) {
        AutoTradingSettingsDialog(uiState.account.autoTradingSettings, onDismiss = { showSettings = false }) {
            viewModel.updateAutoTradingSettings(it)
            showSettings = false
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.paper_trading), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, null, tint = AppColors.onSurface) }
                },
                actions = {
                    IconButton(onClick = { showReset = true }) { Icon(Icons.Default.Refresh, "reset", tint = AppColors.onSurface) }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The factory's result is invoked with this item's LazyItemScope as receiver.
            item { TradeSurfaceCard(uiState)(this) }
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("التداول التلقائي", color = AppColors.onSurface, modifier = Modifier.weight(1f))
                    IconButton(onClick = { showSettings = true }) { Icon(Icons.Default.Settings, "settings", tint = themeTextMuted) }
                    // The switch shows only the account's stored value, so it visibly flips only
                    // when the view model emits an updated account.
                    Switch(checked = uiState.account.isAutoTradingEnabled, onCheckedChange = { viewModel.toggleAutoTrading() })
                }
            }
            item {
                TabRow(selectedTabIndex = uiState.selectedTab, containerColor = themeSurface) {
                    // The open-positions label embeds the current count, so it changes as trades
                    // open and close.
                    listOf("أمر جديد", "الصفقات المفتوحة (${uiState.account.openTrades.size})", "السجل").forEachIndexed { i, label ->
                        Tab(selected = uiState.selectedTab == i, onClick = { viewModel.setSelectedTab(i) }, text = { Text(label, fontSize = 12.sp) })
                    }
                }
            }
            // Tab 0 shows the order form and tab 1 the open trades; any other index falls to the
            // history list.
            when (uiState.selectedTab) {
                0 -> {
                    item { AssetRowContent(uiState, viewModel)(this) }
                    item { TradeOrderCard(uiState, viewModel)(this) }
                    item { TradeActionButtons(uiState, viewModel)(this) }
                }
                // Rows are keyed by trade id so a row keeps its identity when other trades close.
                // Ids must be unique, because LazyColumn throws on duplicate keys.
                1 -> items(uiState.account.openTrades, key = { it.id }) { trade ->
                    OpenPositionCard(trade) { viewModel.closeTrade(trade) }
                }
                else -> {
                    // History items are addressed by index into closed, so an empty list adds no
                    // rows here.
                    val closed = uiState.account.closedTrades
                    items(
                        closed.size,
                        contentType = TradeHistoryItemContentType(TradeHistoryItemNullContentType, closed),
                        itemContent = { TradeHistoryClosedTradeItem(closed)(this, it) }
                    )
                }
            }
            item { Text("آخر تحديث: ${uiState.lastUpdateTime}", color = themeTextMuted, fontSize = 11.sp) }
        }
    }
}

/**
 * A stateless tile: selection and click handling come from the caller.
 */
@Composable
internal fun AssetSquareCard(asset: AvailableAsset, isSelected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) themePurpleAccent.copy(alpha = 0.25f) else themeSurface,
        border = BorderStroke(1.dp, if (isSelected) themePurpleAccent else themeCardBorder)
    ) {
        Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(asset.symbol, color = AppColors.onSurface, fontWeight = FontWeight.Bold, fontSize = 11.sp)
            Text(asset.arabicName, color = themeTextMuted, fontSize = 9.sp)
            // Symbols containing XAU or BTC get 2 decimals and all others get 4. For example,
            // XAUUSD at 2350.5 shows "2350.50" and a price of 1.08456 shows "1.0846", with no
            // grouping commas.
            val decimals = if (asset.symbol.contains("XAU") || asset.symbol.contains("BTC")) 2 else 4
            Text(String.format(Locale.US, "%.${decimals}f", asset.currentPrice), color = AppColors.onSurface, fontSize = 11.sp)
            Text(asset.changePercent, color = if (asset.isPositive) ThemeGreen else ThemeRed, fontSize = 8.sp)
        }
    }
}

/**
 * A stateless stepper: value arrives already formatted, and the callbacks alone carry changes back
 * to the caller's state.
 */
@Composable
internal fun StepperRow(icon: ImageVector, label: String, value: String, onMinus: () -> Unit, onPlus: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = themePurpleAccent)
        Text(label, color = AppColors.onSurface, fontSize = 12.sp, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
        IconButton(onClick = onMinus) { Icon(Icons.Default.Remove, "-", tint = AppColors.onSurface) }
        Text(value, color = AppColors.onSurface, fontWeight = FontWeight.Bold)
        IconButton(onClick = onPlus) { Icon(Icons.Default.Add, "+", tint = AppColors.onSurface) }
    }
}

/**
 * These are shared row contents for the sell and buy buttons, each an icon followed by a padded
 * label, used as RowScope content.
 */
internal val sellButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.TrendingDown, null)
    Text(stringResource(R.string.sell), fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 6.dp))
}

internal val buyButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.TrendingUp, null)
    Text(stringResource(R.string.buy), fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 6.dp))
}

/**
 * The class holds the uiState snapshot and view model it was built with, so it must be rebuilt on
 * each state change to show new values.
 */
internal class TradeOrderCardContent(
    private val uiState: PaperTradingUiState,
    private val viewModel: PaperTradingViewModel
) {
    @Composable
    operator fun invoke() {
        Column {
            Text(stringResource(R.string.lot_size), color = themeTextMuted, modifier = Modifier.padding(start = 10.dp, top = 10.dp))
            LotSizeSelector(uiState, viewModel)
            // Preset lot sizes are quick picks. The values are distinct, which matters if they
            // serve as LazyRow keys, since duplicate keys throw.
            val presets = listOf(0.02, 0.03, 0.2, 0.3, 2.0, 5.0)
            LazyRow(Modifier.padding(horizontal = 10.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                items(
                    presets.size,
                    key = ItemKeySelector({ it }, presets),
                    contentType = ItemContentTypeSelector(NullItemContentType, presets),
                    itemContent = { PresetItemContent(presets, uiState, viewModel)(this, it) }
                )
            }
            // The steppers' factory result is invoked directly, with no receiver.
            StopLossTakeProfitSteppers(uiState, viewModel)()
            Text("R:R ${uiState.rrRatio}", color = themeTextMuted, modifier = Modifier.padding(10.dp))
        }
    }
}

/**
 * "%+.2f" always prints a sign, e.g. 12.345 gives "+12.35" and -3.0 gives "-3.00". Net profit
 * counts as green at zero or above. Best and worst trade go through money, so a loss shows a
 * leading minus.
 */
@Composable
internal fun TradeSurfaceContent(uiState: PaperTradingUiState) {
    val account = uiState.account
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.acc_balance), color = themeTextMuted, fontSize = 12.sp)
        Text("$${money(account.balance)}", color = AppColors.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Equity: $${money(account.equity)}  (${String.format(Locale.US, "%+.2f", uiState.floatingPnlPercent)}%)", color = AppColors.onSurface, fontSize = 12.sp)
        Text("Net: ${String.format(Locale.US, "%+.2f", account.netProfit)}  •  Margin: $${money(uiState.requiredMargin)}", color = if (account.netProfit >= 0) ThemeGreen else ThemeRed, fontSize = 12.sp)
        Text(
            "${stringResource(R.string.total_trades)}: ${account.totalTradesCount}  •  ${stringResource(R.string.winning_trades)}: ${account.winningTradesCount}  •  ${stringResource(R.string.losing_trades)}: ${account.losingTradesCount}",
            color = themeTextMuted, fontSize = 11.sp
        )
        Text(
            "${stringResource(R.string.win_rate)}: ${String.format(Locale.US, "%.1f", account.winRate)}%  •  ${stringResource(R.string.best_trade)}: ${money(account.bestTrade)}  •  ${stringResource(R.string.worst_trade)}: ${money(account.worstTrade)}",
            color = themeTextMuted, fontSize = 11.sp
        )
    }
}

/**
 * A shared frame for open and closed trade cards. The caller supplies the PnL and detail line, and
 * trailing defaults to nothing.
 */
@Composable
private fun TradeCardFrame(trade: PaperTrade, pnl: Double, extra: String, trailing: @Composable () -> Unit = {}) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = themeSurface, border = BorderStroke(1.dp, themeCardBorder)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The lot shown is remainingLotSize when it is above zero, else initialLotSize. A
                // fully closed trade with remaining 0.0 and initial 0.1 therefore shows 0.1.
                Text(
                    "${trade.symbol} ${if (trade.isBuy) stringResource(R.string.buy) else stringResource(R.string.sell)} ${trade.remainingLotSize.takeIf { it > 0 } ?: trade.initialLotSize}",
                    color = if (trade.isBuy) ThemeGreen else ThemeRed, fontWeight = FontWeight.Bold
                )
                Text(extra, color = themeTextMuted, fontSize = 11.sp)
            }
            // The PnL uses a signed format with a trailing dollar sign, e.g. 15.2 gives "+15.20$";
            // zero counts as green.
            Text(String.format(Locale.US, "%+.2f$", pnl), color = if (pnl >= 0) ThemeGreen else ThemeRed, fontWeight = FontWeight.Bold)
            trailing()
        }
    }
}

@Composable
internal fun OpenPositionCard(trade: PaperTrade, onClose: () -> Unit) {
    // A null stop loss or take profit is printed as "-".
    TradeCardFrame(
        trade, trade.getTotalPnl(),
        "${trade.entryPrice} → ${trade.currentPrice}  SL ${trade.stopLoss ?: "-"}  TP ${trade.takeProfit ?: "-"}"
    ) {
        TextButton(onClick = onClose) { Text("إغلاق", color = ThemeRed) }
    }
}

@Composable
internal fun ClosedTradeCardItem(trade: PaperTrade) {
    // When closePrice is null, the current price is shown instead, followed by the status enum's
    // name.
    TradeCardFrame(trade, trade.getTotalPnl(), "${trade.entryPrice} → ${trade.closePrice ?: trade.currentPrice}  ${trade.status.name}")
}

@Composable
internal fun ResetAccountDialog(onDismiss: () -> Unit, onConfirmReset: (Double) -> Unit) {
    // Plain remember means each opening of the dialog starts at 10000.0 with empty input and no
    // custom amount.
    val isCustom = remember { mutableStateOf(false) }
    val customInput = remember { mutableStateOf("") }
    val selectedAmount = remember { mutableDoubleStateOf(10000.0) }
    // The list is typed List<Any?> so it can be handed to the content-type helper, which takes
    // Any? items.
    val presets: List<Any?> = listOf(1000.0, 5000.0, 10000.0, 25000.0, 50000.0, 100000.0)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("إعادة ضبط الحساب") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(
                        presets.size,
                        contentType = ResetAccountDialogItemContentType(ResetAccountDialogItemNullContentType, presets),
                        itemContent = { ResetAccountDialogPresetChips(presets, isCustom, selectedAmount, customInput)(this, it) }
                    )
                }
                OutlinedTextField(
                    value = customInput.value,
                    onValueChange = { customInput.value = it; isCustom.value = it.isNotBlank() },
                    label = { Text("رصيد مخصص (100$ كحد أدنى)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
        },
        confirmButton = { ResetAccountDialogConfirmButton(onConfirmReset, onDismiss, isCustom, customInput, selectedAmount)() },
        dismissButton = { TextButton(onClick = onDismiss) { Text("إلغاء") } },
        containerColor = themeSurface
    )
}

@Composable
private fun AutoTradingSettingsDialog(current: AutoTradingSettings, onDismiss: () -> Unit, onSave: (AutoTradingSettings) -> Unit) {
    // The dialog edits a local copy; only the save button passes it on, and dismissing discards
    // the edits.
    var settings by remember { mutableStateOf(current) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("إعدادات التداول التلقائي") },
        text = {
            Column {
                // Each step is rounded to two decimals with Math.round(x*100)/100.0 to drop
                // floating error: 0.1+0.01 is 0.11000000000000001, which becomes 0.11. Minus is
                // floored at 0.01, so at 0.01 it stays 0.01. Plus has no upper limit.
                StepperRow(Icons.Default.Settings, stringResource(R.string.lot_size), String.format(Locale.US, "%.2f", settings.autoLotSize),
                    { settings = settings.copy(autoLotSize = Math.round((settings.autoLotSize - 0.01).coerceAtLeast(0.01) * 100) / 100.0) },
                    { settings = settings.copy(autoLotSize = Math.round((settings.autoLotSize + 0.01) * 100) / 100.0) })
                // Partial close moves in steps of 10, clamped to 0..100, e.g. 95+10 gives 100. The
                // shown value drops the decimals.
                StepperRow(Icons.Default.Settings, "إغلاق جزئي %", settings.partialClosePercent.toInt().toString(),
                    { settings = settings.copy(partialClosePercent = (settings.partialClosePercent - 10).coerceAtLeast(0.0)) },
                    { settings = settings.copy(partialClosePercent = (settings.partialClosePercent + 10).coerceAtMost(100.0)) })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Break Even", modifier = Modifier.weight(1f))
                    Switch(checked = settings.moveSlToBreakEven, onCheckedChange = { settings = settings.copy(moveSlToBreakEven = it) })
                }
            }
        },
        confirmButton = { Button(onClick = { onSave(settings) }) { Text("حفظ") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("إلغاء") } },
        containerColor = themeSurface
    )
}
