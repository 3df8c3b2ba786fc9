/*
 * Renders a two-way conversion form between the USD and USDT balances in a WalletViewModel's UI
 * state, and submits the chosen amount through performTransfer. TransferScreen keeps the typed
 * amount and the direction as local Compose state. It recomputes the fee and net amount from them
 * on every recomposition and feeds both into two TransferBox cards and a summary. The Transfer
 * button either shows a minimum-amount snackbar or opens a confirmation dialog. Only the dialog's
 * confirm button calls the view model, and its callback result is reported in a snackbar.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.R
import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.MarketBlue
import com.example.technoprofit.ui.theme.SuccessGreen
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Direction and amount are held with remember, so they survive recomposition but reset when the
 * screen leaves composition. Balances come from the view model's state flow and are never copied
 * locally.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun TransferScreen(onBack: () -> Unit, model: WalletViewModel = viewModel()) {
    // collectAsState re-runs this function whenever uiState emits, so both balances and the
    // enabled state of the Transfer button follow the latest user data.
    val uiState by model.uiState.collectAsState()
    val userData: UserData = uiState.userData
    var isUsdToUsdt by remember { mutableStateOf(true) } // true: USD -> USDT, false: USDT -> USD
    var amount by remember { mutableStateOf("") }

    val primaryColor = MaterialTheme.colorScheme.primary
    val surfaceColor = MaterialTheme.colorScheme.surface
    
    // The balance that limits the amount is always the source side: the USD balance when
    // converting to USDT, and the USDT balance otherwise.
    val balance = if (isUsdToUsdt) userData.balance else userData.usdtBalance
    val fromSymbol = if (isUsdToUsdt) "USD" else "USDT"
    val toSymbol = if (isUsdToUsdt) "USDT" else "USD"
    
    // Empty or non-numeric text such as "." or "1,5" parses to null and is treated as 0.0, so the
    // fee and net amount show zero instead of throwing.
    val amountDouble = amount.toDoubleOrNull() ?: 0.0
    // The fee is a flat 1.0 plus 1% of the amount, charged only for positive amounts. For 100.0
    // the fee is 1.0 + 1.0 = 2.0, and for the 50.0 minimum it is 1.5.
    val fee = if (amountDouble > 0) 1.0 + (amountDouble * 0.01) else 0.0
    // Net received is the amount minus the fee, floored at zero. For 100.0 this gives 98.0, while
    // 0.5 would give 0.5 - 1.005 = -0.505, which is shown as 0.00.
    val netAmount = (amountDouble - fee).coerceAtLeast(0.0)

    // Dialog visibility is separate state, so the minimum check on the Transfer button runs before
    // any confirmation is offered.
    var showConfirmDialog by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // The confirm handler hides the dialog before calling performTransfer, so the dialog is gone
    // while the transfer result is pending.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            title = { Text(stringResource(R.string.confirm_transfer)) },
            text = { ConfirmTransferText(amountDouble, fromSymbol, fee, netAmount, toSymbol)() },
            confirmButton = {
                Button(onClick = { 
                    showConfirmDialog = false
                    model.performTransfer(amountDouble, isUsdToUsdt) { success, msg ->
                        coroutineScope.launch {
                            // showSnackbar suspends until the snackbar is dismissed, so it is
                            // launched in the screen's coroutine scope rather than called from the
                            // callback directly.
                            snackbarHostState.showSnackbar(msg)
                        }
                        // Clearing the amount only on success resets both boxes to zero. On
                        // failure the typed amount stays for another attempt.
                        if (success) amount = ""
                    }
                }) { 
                    Text(stringResource(R.string.confirm_transfer)) }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmDialog = false }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Box 1: Source
            TransferBox(
                label = stringResource(R.string.transfer_from),
                symbol = fromSymbol,
                balance = balance,
                value = amount,
                onValueChange = { amount = it },
                color = if (isUsdToUsdt) SuccessGreen else MarketBlue
            )

            // Swap Button
            IconButton(
                onClick = { isUsdToUsdt = !isUsdToUsdt },
                modifier = Modifier
                    .size(50.dp)
                    .offset(y = (-5).dp)
                    .background(primaryColor, CircleShape)
                    .border(4.dp, MaterialTheme.colorScheme.background, CircleShape)
            ) {
                // Tapping this button flips the direction and keeps the typed amount, so the
                // amount is re-checked against the other balance and the box colours trade places.
                // The 5 dp upward offset pulls the circle toward the source card, and the border
                // drawn in the background colour rings it.
                Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimary)
            }

            // Box 2: Destination
            TransferBox(
                label = stringResource(R.string.transfer_to),
                symbol = toSymbol,
                balance = if (isUsdToUsdt) userData.usdtBalance else userData.balance,
                value = String.format(Locale.US, "%.2f", netAmount),
                onValueChange = { },
                color = if (isUsdToUsdt) MarketBlue else SuccessGreen,
                readOnly = true
            )

            // The destination box above shows the net amount formatted with Locale.US, so its
            // decimal separator is a dot on any device. Its readOnly flag and empty onValueChange
            // prevent edits.
            Spacer(Modifier.height(32.dp))

            // Transfer Info Card
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = AppColors.onSurface.copy(alpha = 0.03f)
            ) {
                TransferSummaryColumn(fromSymbol, toSymbol, fee, netAmount)()
            }

            // The weighted spacer takes the remaining height, which pins the Transfer button to
            // the bottom of the column.
            Spacer(Modifier.weight(1f))

            // The button is enabled only when text is present and the parsed amount does not
            // exceed the source balance. With a balance of 80.0, an amount of 80 is allowed but
            // 80.01 disables it.
            Button(
                onClick = { 
                    if (amountDouble < 50.0) {
                        // Amounts below 50.0, including the 0.0 produced by unparseable text,
                        // never open the confirmation dialog.
                        coroutineScope.launch { MinimumTransferSnackbar(snackbarHostState)() }
                    } else {
                        showConfirmDialog = true 
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = amount.isNotEmpty() && amountDouble <= balance,
                shape = RoundedCornerShape(14.dp)
            ) {
                Text(stringResource(R.string.transfer), fontWeight = FontWeight.Black)
            }
        }
    }
}

/**
 * Draws one side of the transfer as a card: a header row with the label and formatted balance,
 * then a coloured initial badge, the symbol and a right-aligned text field. The caller owns the
 * field's text through value and onValueChange, and readOnly blocks typing without hiding the
 * field.
 */
@Composable
fun TransferBox(
    label: String,
    symbol: String,
    balance: Double,
    value: String,
    onValueChange: (String) -> Unit,
    color: Color,
    readOnly: Boolean = false
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, AppColors.onSurface.copy(alpha = 0.05f))
    ) {
        Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(
                    text = label,
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // The balance is formatted to two decimals with Locale.US before it is placed into
                // the balance_label string with the symbol. For example, 1234.5 becomes "1234.50".
                Text(
                    text = stringResource(R.string.balance_label, String.format(Locale.US, "%.2f", balance), symbol),
                    color = Color.Gray,
                    fontSize = 11.sp
                )
            }

            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge shows the symbol's first character on a 15%-alpha tint of the card
                // colour. USD and USDT both show "U", so only the colour tells them apart.
                Box(Modifier.size(32.dp).background(color.copy(0.15f), CircleShape), contentAlignment = Alignment.Center) {
                    Text(symbol.take(1), color = color, fontSize = 14.sp, fontWeight = FontWeight.Black)
                }
                Spacer(Modifier.width(12.dp))
                Text(symbol, fontSize = 18.sp, fontWeight = FontWeight.Black)
                // Weight 1f lets the field take the space left after the badge and symbol.
                // Transparent container and indicator colours blend it into the card.
                TextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.weight(1f),
                    readOnly = readOnly,
                    textStyle = androidx.compose.ui.text.TextStyle(color = AppColors.onSurface, fontSize = 24.sp, fontWeight = FontWeight.Black, textAlign = androidx.compose.ui.text.style.TextAlign.End),
                    placeholder = { Text("0.00") },
                    colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent, disabledContainerColor = Color.Transparent, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent)
                )
            }
        }
    }
}

/**
 * Draws a gray label on the left and a value on the right. bold switches the value's weight from
 * Medium to Black.
 */
@Composable
fun InfoRow(label: String, value: String, bold: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = Color.Gray, fontSize = 13.sp)
        Text(value, color = AppColors.onSurface, fontSize = 13.sp, fontWeight = if (bold) FontWeight.Black else FontWeight.Medium)
    }
}
