/*
 * Shows the wallet from WalletViewModel state. The screen has a balance card that adds the USD and
 * USDT balances, a visibility toggle kept in the view model, a button to the transfer screen and
 * the transaction log. The log is a keyed lazy list built from uiState.transactions, headed by a
 * title item and, when the list is empty, a placeholder line. TransactionItem draws each row and
 * marks only RECHARGE entries as incoming.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.R
import com.example.technoprofit.data.model.WalletTransaction
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.SuccessGreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Balances, the button to the transfer screen and the wallet_transactions log. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(onBack: () -> Unit, onTransfer: () -> Unit, model: WalletViewModel = viewModel()) {
    // Every read below uses this one snapshot, so the card, the toggle icon and the list come from
    // the same state emission.
    val uiState by model.uiState.collectAsState()
    val user = uiState.userData
    val transactions = uiState.transactions
    val hidden = "••••"
    // Reads isBalanceVisible at each call, so one toggle hides all three figures together. Visible
    // amounts use grouping, so 1234.5 gives 1,234.50, and hidden ones all become the same four
    // bullets.
    fun money(v: Double) = if (uiState.isBalanceVisible) String.format(Locale.US, "%,.2f", v) else hidden

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wallet_title), fontWeight = FontWeight.Bold) },
                navigationIcon = { BackIconButton(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.background)
            )
        },
        containerColor = AppColors.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Surface(Modifier.fillMaxWidth(), RoundedCornerShape(24.dp), AppColors.primary) {
                    Column(Modifier.padding(20.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(stringResource(R.string.total_balance), color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                                // The total adds balance and usdtBalance with no conversion: 100.0
                                // and 50.5 show $150.50, or $•••• when hidden.
                                Text("$" + money(user.balance + user.usdtBalance), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
                            }
                            // Visibility lives in the view model rather than in remembered state,
                            // so it survives this composable leaving and re-entering composition
                            // as long as the view model does.
                            IconButton(onClick = { model.toggleBalanceVisibility() }) {
                                Icon(if (uiState.isBalanceVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff, null, tint = Color.White)
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        Row {
                            Column(Modifier.weight(1f)) {
                                Text(stringResource(R.string.usd_balance), color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
                                Text(money(user.balance) + " USD", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                            Column(Modifier.weight(1f)) {
                                Text(stringResource(R.string.usdt_balance), color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
                                Text(money(user.usdtBalance) + " USDT", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
            item {
                Button(onClick = onTransfer, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp)) {
                    Icon(Icons.Default.SwapHoriz, null)
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.transfer), fontWeight = FontWeight.Bold)
                }
            }
            // The header item is always present, even when there are no transactions.
            item { WalletLastTransactionsItem(MaterialTheme.colorScheme.primary)(this) }
            // With an empty list this adds the placeholder, and the items call below adds nothing
            // because count is zero.
            if (transactions.isEmpty()) {
                item { Text(stringResource(R.string.no_transactions), color = Color.Gray) }
            }
            // Keys come from each transaction's id and must be unique within the list, since
            // LazyColumn rejects a repeated key. Keys also let rows keep their state when the list
            // reorders.
            items(
                count = transactions.size,
                key = WalletItemKey({ it.id }, transactions),
                contentType = WalletItemContentType(WalletNullContentType, transactions)
            ) { index -> WalletTransactionItemContent(transactions)(this, index) }
        }
    }
}

/** One log row: type and description on one side, the signed amount on the other. */
@Composable
fun TransactionItem(tx: WalletTransaction) {
    // Only the exact, case-sensitive type RECHARGE counts as incoming, which adds a plus sign and
    // green. Every other type shows the amount as stored with no sign added: RECHARGE 25 USDT
    // shows +25.00 USDT.
    val incoming = tx.type == "RECHARGE"
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), AppColors.surface) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(36.dp).background(AppColors.surfaceHigh, CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.SwapHoriz, null, tint = if (incoming) SuccessGreen else AppColors.primaryLight)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // An empty description falls back to the raw type string.
                Text(tx.description.ifEmpty { tx.type }, color = AppColors.onSurface, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // tx.date is read as epoch milliseconds and formatted in the device time zone,
                // then joined with the status.
                Text(SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(Date(tx.date)) + " • " + tx.status, color = Color.Gray, fontSize = 11.sp)
            }
            Text(
                (if (incoming) "+" else "") + String.format(Locale.US, "%.2f", tx.amount) + " " + tx.currency,
                color = if (incoming) SuccessGreen else AppColors.onSurface, fontWeight = FontWeight.Black, fontSize = 14.sp
            )
        }
    }
}

/**
 * Label for the view-all link, drawn in the colour the caller passes.
 */
@Composable
fun LastTransactionsButtonLabel(primaryColor: Color) {
    Text(stringResource(R.string.view_all_transactions), color = primaryColor, fontSize = 12.sp)
}
