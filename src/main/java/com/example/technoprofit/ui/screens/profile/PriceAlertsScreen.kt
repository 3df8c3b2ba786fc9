/*
 * Manages price alerts through a PriceAlertsViewModel built here with the application context. The
 * screen shows a spinner while loading, a message when the list is empty, or one row per alert.
 * Each row's switch and delete button call back into the model with the alert's id. The floating
 * button opens a dialog that checks the symbol and price before handing them to saveAlert, which
 * closes the dialog through its callback.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.technoprofit.R
import com.example.technoprofit.data.model.PriceAlert
import com.example.technoprofit.ui.theme.AppColors
import java.util.Locale

/** The user's price alerts: create (symbol, price, above/below, note), list, switch on/off, delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PriceAlertsScreen(onBack: () -> Unit) {
    // The application context is taken so the view model, which can outlive this screen, does not
    // hold on to the activity.
    val context = LocalContext.current.applicationContext
    // PriceAlertsViewModel takes a Context, so the default factory cannot build it.
    val model: PriceAlertsViewModel = viewModel(factory = viewModelFactory { initializer { PriceAlertsViewModel(context) } })
    // Both are read as Compose state, so the screen recomposes whenever the model changes them.
    val alerts by model.alerts
    val isLoading by model.isLoading
    var showAddDialog by remember { mutableStateOf(false) }

    // Dismissing closes the dialog at once, but saving closes it only when the model runs the
    // completion callback it is given.
    if (showAddDialog) {
        AddPriceAlertDialog(onDismiss = { showAddDialog = false }) { symbol, price, isAbove, note ->
            model.saveAlert(symbol, price, isAbove, note) { showAddDialog = false }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.price_alerts), fontWeight = FontWeight.Bold) },
                navigationIcon = { BackIconButton(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.background)
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog = true }, containerColor = AppColors.primary) {
                Icon(Icons.Default.Add, "إضافة تنبيه", tint = Color.White)
            }
        },
        containerColor = AppColors.background
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Loading is checked first, so an empty list during a load shows the spinner rather
            // than the empty message.
            when {
                isLoading -> CircularProgressIndicator()
                alerts.isEmpty() -> Text("لا توجد تنبيهات بعد", color = Color.Gray)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Rows have no key, so they are matched by position in the list; toggleActive
                    // gets the alert's current isActive, not the new value from the switch.
                    items(alerts) { alert ->
                        PriceAlertRow(alert, { model.toggleActive(alert.id, alert.isActive) }, { model.deleteAlert(alert.id) })
                    }
                }
            }
        }
    }
}

/**
 * One alert card: symbol, then direction and price in green for above or red for below, an
 * optional note, then the active switch and the delete button.
 */
@Composable
private fun PriceAlertRow(alert: PriceAlert, onToggle: () -> Unit, onDelete: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), AppColors.surface) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(alert.symbol, color = AppColors.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Black)
                // The price is formatted with Locale.US to two decimals, so 2350.5 shows as
                // 2350.50 with a dot whatever the device locale.
                Text(
                    (if (alert.isAbove) "أعلى من " else "أدنى من ") + String.format(Locale.US, "%.2f", alert.targetPrice),
                    color = if (alert.isAbove) ThemeGreen else ThemeRed, fontSize = 13.sp
                )
                // A blank note, including one of only spaces, adds no line.
                if (alert.note.isNotBlank()) Text(alert.note, color = Color.Gray, fontSize = 12.sp)
            }
            // The new value from the switch is dropped; onToggle works from the alert's stored
            // state instead.
            Switch(checked = alert.isActive, onCheckedChange = { onToggle() })
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, "حذف", tint = ThemeRed) }
        }
    }
}

/**
 * Builds the form for a new alert. Its fields are remembered inside the dialog, which leaves
 * composition when closed, so they start fresh each time it is reopened.
 */
@Composable
private fun AddPriceAlertDialog(onDismiss: () -> Unit, onSave: (String, Double, Boolean, String) -> Unit) {
    var symbol by remember { mutableStateOf("XAUUSD") }
    var price by remember { mutableStateOf("") }
    var isAbove by remember { mutableStateOf(true) }
    var note by remember { mutableStateOf("") }
    // Parsed on each recomposition: text that is not a number, such as "1,5" or empty, gives null.
    // Save stays disabled until the symbol is not blank and the price is above zero, so the 0.0
    // fallback passed to onSave is never reached while the button is enabled.
    val target = price.toDoubleOrNull()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("تنبيه سعر جديد") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(symbol, { symbol = it }, label = { Text("الرمز") }, singleLine = true)
                OutlinedTextField(
                    price, { price = it }, label = { Text("السعر المستهدف") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The two chips act as one choice: each sets isAbove, and exactly one is
                    // selected.
                    FilterChip(selected = isAbove, onClick = { isAbove = true }, label = { Text("أعلى من") })
                    FilterChip(selected = !isAbove, onClick = { isAbove = false }, label = { Text("أدنى من") })
                }
                OutlinedTextField(note, { note = it }, label = { Text("ملاحظة") }, singleLine = true)
            }
        },
        confirmButton = {
            Button(onClick = { onSave(symbol.trim(), target ?: 0.0, isAbove, note) }, enabled = symbol.isNotBlank() && target != null && target > 0) {
                // Only the symbol is trimmed before saving; the note is passed as typed.
                Text("حفظ")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
