package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.technoprofit.data.remote.VipSignalVault
import com.example.technoprofit.ui.theme.AppColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Builds the signal text SignalParser reads and publishes it through VipSignalVault
 * (timeframe 1 goes to the VIP vault, any other timeframe is free).
 */
internal fun buildSignalMessage(pair: String, isBuy: Boolean, entry: String, sl: String, tps: List<String>, timeframe: String, now: Date): String =
    buildString {
        appendLine("🚀 إشارة | Techno Profit")
        appendLine("📌 الرمز: ${pair.trim().uppercase()}")
        appendLine("Type: ${if (isBuy) "BUY" else "SELL"}")
        appendLine("💰 الدخول: ${entry.trim()}")
        appendLine("🛑 وقف الخسارة: ${sl.trim()}")
        tps.filter { it.isNotBlank() }.forEachIndexed { i, tp -> appendLine("🎯 TP${i + 1}: ${tp.trim()}") }
        appendLine("⏱ الفريم: ${timeframe.trim()}")
        appendLine("📅 ${SimpleDateFormat("dd-MM-yyyy", Locale.US).format(now)}")
        append("🕒 ${SimpleDateFormat("HH:mm", Locale.US).format(now)}")
    }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddSignalScreen(onNavigateBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var pair by remember { mutableStateOf("XAUUSD") }
    var isBuy by remember { mutableStateOf(true) }
    var entry by remember { mutableStateOf("") }
    var sl by remember { mutableStateOf("") }
    var tp1 by remember { mutableStateOf("") }
    var tp2 by remember { mutableStateOf("") }
    var tp3 by remember { mutableStateOf("") }
    var timeframe by remember { mutableStateOf("1") }
    var publishing by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("إضافة توصية / إشارة جديدة", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = AppColors.background
    ) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(pair, { pair = it }, Modifier.fillMaxWidth(), label = { Text("الرمز") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = isBuy, onClick = { isBuy = true }, label = { Text("شراء BUY") })
                FilterChip(selected = !isBuy, onClick = { isBuy = false }, label = { Text("بيع SELL") })
            }
            OutlinedTextField(entry, { entry = it }, Modifier.fillMaxWidth(), label = { Text("سعر الدخول") }, singleLine = true)
            OutlinedTextField(sl, { sl = it }, Modifier.fillMaxWidth(), label = { Text("وقف الخسارة (SL)") }, singleLine = true)
            OutlinedTextField(tp1, { tp1 = it }, Modifier.fillMaxWidth(), label = { Text("TP1") }, singleLine = true)
            OutlinedTextField(tp2, { tp2 = it }, Modifier.fillMaxWidth(), label = { Text("TP2") }, singleLine = true)
            OutlinedTextField(tp3, { tp3 = it }, Modifier.fillMaxWidth(), label = { Text("TP3") }, singleLine = true)
            OutlinedTextField(timeframe, { timeframe = it }, Modifier.fillMaxWidth(), label = { Text("الفريم (1 = VIP)") }, singleLine = true)
            Button(
                onClick = {
                    if (pair.isBlank() || entry.toDoubleOrNull() == null || sl.toDoubleOrNull() == null || tp1.toDoubleOrNull() == null) {
                        scope.launch { snackbarHostState.showSnackbar("يرجى ملء الحقول الأساسية") }
                        return@Button
                    }
                    publishing = true
                    scope.launch {
                        val now = System.currentTimeMillis()
                        val msg = try {
                            VipSignalVault.publish("admin_signal_$now", buildSignalMessage(pair, isBuy, entry, sl, listOf(tp1, tp2, tp3), timeframe, Date(now)), now)
                            "تم نشر الإشارة بنجاح ✅"
                        } catch (e: Exception) {
                            "خطأ: ${e.message}"
                        }
                        publishing = false
                        snackbarHostState.showSnackbar(msg)
                    }
                },
                enabled = !publishing,
                modifier = Modifier.fillMaxWidth()
            ) { Text("نشر الإشارة", fontWeight = FontWeight.Bold) }
        }
    }
}
