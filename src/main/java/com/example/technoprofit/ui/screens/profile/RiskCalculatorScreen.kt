/*
 * Renders the input form for a risk calculation and a results card, with all values held in
 * RiskCalculatorViewModel. The asset chips and number fields send each change to the view model as
 * it happens, and the screen recomposes from the state flow it exposes. The fields hold raw text,
 * so parsing and validation happen in the view model rather than here, and the results appear only
 * while state.isValid is true.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.AppColors
import java.util.Locale

/** Lot size, risk, reward and R:R from RiskCalculatorViewModel; results show only while the inputs are valid. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RiskCalculatorScreen(onBack: () -> Unit, model: RiskCalculatorViewModel = viewModel()) {
    // Delegating with by recomposes the screen on every new state, which keeps the fields and the
    // results card in step with each edit.
    val state by model.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.risk_calculator), fontWeight = FontWeight.Bold) },
                navigationIcon = { BackIconButton(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.background)
            )
        },
        containerColor = AppColors.background
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.asset_type), color = Color.Gray, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per AssetType entry, in declaration order. A chip is selected when it
                // equals state.selectedAsset, so exactly one shows as chosen whenever that field
                // holds an entry.
                AssetType.entries.forEach { asset ->
                    FilterChip(
                        selected = state.selectedAsset == asset,
                        onClick = { model.selectAsset(asset) },
                        label = { Text(stringResource(asset.labelRes)) }
                    )
                }
            }
            // Each field passes its raw text to the matching update method by reference. Nothing
            // here parses it, so an empty or partial number such as "1." reaches the view model
            // unchanged.
            NumberField(stringResource(R.string.acc_balance), state.balance, model::updateBalance)
            NumberField(stringResource(R.string.risk_percent), state.riskPercent, model::updateRiskPercent)
            NumberField(stringResource(R.string.entry_price), state.entryPrice, model::updateEntry)
            NumberField(stringResource(R.string.stop_loss), state.stopLoss, model::updateStopLoss)
            NumberField(stringResource(R.string.take_profit), state.takeProfit, model::updateTakeProfit)

            // The whole card is left out while the inputs are invalid, rather than showing zeros.
            if (state.isValid) {
                Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), AppColors.surface) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(stringResource(R.string.calc_results), color = AppColors.onSurface, fontWeight = FontWeight.Black)
                        // Locale.US fixes the decimal point, and values are rounded to two places:
                        // lotSize 0.5 shows 0.50, riskAmount 100 shows $100.00 and rrRatio 2 shows
                        // 1:2.00.
                        InfoRow(stringResource(R.string.lot_size), String.format(Locale.US, "%.2f", state.lotSize), true)
                        InfoRow(stringResource(R.string.risk_amount), String.format(Locale.US, "$%.2f", state.riskAmount))
                        InfoRow(stringResource(R.string.reward_amount), String.format(Locale.US, "$%.2f", state.rewardAmount))
                        InfoRow(stringResource(R.string.rr_ratio), String.format(Locale.US, "1:%.2f", state.rrRatio))
                    }
                }
            }
        }
    }
}

/**
 * The Decimal keyboard type only picks the on-screen keyboard; it does not filter pasted or
 * otherwise entered characters.
 */
@Composable
private fun NumberField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth()
    )
}
