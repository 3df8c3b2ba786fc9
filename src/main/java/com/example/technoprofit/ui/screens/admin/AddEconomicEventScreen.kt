/*
 * Builds an admin form for entering one economic event and hands the entered values to a save
 * coroutine. Each field lives in a remembered MutableState holder that also has a delegated var,
 * so the Compose widgets edit the plain vars while the save path receives the holders themselves.
 * The toolbar check icon and the full-width button both call the same save lambda. That lambda
 * requires a non-blank Arabic title and date, marks the screen as saving, and launches the save in
 * the screen's coroutine scope. The buttons stay disabled while isSaving is true.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.technoprofit.ui.screens.market.ImpactLevel
import com.example.technoprofit.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * TopAppBar is an experimental Material3 API, so the opt-in is needed for this composable to
 * compile without an error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEconomicEventScreen(
    onBack: () -> Unit
) {
    // Coroutines launched from this scope are tied to the screen's composition and are cancelled
    // when the screen leaves it.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollState = rememberScrollState()

    // States
    val titleArState = remember { mutableStateOf("") }
    // Each holder is kept apart from its delegated var because the save coroutine is given the
    // MutableState objects. It can then read the values current when it runs and write back to
    // them, which a plain String copy would not allow.
    var titleAr by titleArState
    val titleEnState = remember { mutableStateOf("") }
    var titleEn by titleEnState
    val dateState = remember { mutableStateOf("") }
    var date by dateState
    val timeState = remember { mutableStateOf("") }
    var time by timeState
    // Country, currency, impact and gold impact start filled in, so only the other fields begin
    // empty.
    val countryState = remember { mutableStateOf("USA") }
    var country by countryState
    val currencyState = remember { mutableStateOf("USD") }
    var currency by currencyState
    val impactState = remember { mutableStateOf(ImpactLevel.MEDIUM) }
    var impact by impactState
    val actualState = remember { mutableStateOf("") }
    var actual by actualState
    val forecastState = remember { mutableStateOf("") }
    var forecast by forecastState
    val previousState = remember { mutableStateOf("") }
    var previous by previousState
    val goldImpactState = remember { mutableStateOf("Neutral") }
    var goldImpact by goldImpactState
    val goldImpactDescState = remember { mutableStateOf("") }
    var goldImpactDesc by goldImpactDescState
    val isSavingState = remember { mutableStateOf(false) }
    var isSaving by isSavingState

    // Both save actions check the required fields, then write through AddEconomicEventSaveCoroutine.
    val save = {
        if (titleAr.isBlank() || date.isBlank()) {
            // Only the Arabic title and the date are required; a value of spaces alone counts as
            // blank. The English title and all data values may be empty. The snack block gets the
            // host state, so any message it shows appears in this scaffold's SnackbarHost.
            scope.launch(block = AddEconomicEventMissingFieldsSnack(snackbarHostState))
        } else {
            // This is set before the launch so that the next recomposition disables both save
            // buttons. That stops a second tap from starting a second save while the first is
            // still running.
            isSaving = true
            scope.launch(block = AddEconomicEventSaveCoroutine(
                snackbarHostState, titleArState, titleEnState, dateState, timeState, countryState, currencyState,
                impactState, actualState, forecastState, previousState, goldImpactState, goldImpactDescState, isSavingState
            ))
        }
    }

    // The toolbar action and the in-page Button share one save lambda and one enabled rule, so
    // both behave the same way.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("إضافة خبر اقتصادي", fontWeight = FontWeight.Bold) },
                navigationIcon = AddEconomicEventBackButtonContent(onBack),
                actions = {
                    IconButton(
                        onClick = { save() },
                        enabled = !isSaving
                    ) {
                        // The helper returns a composable lambda, which the trailing call invokes
                        // inside the IconButton. The helper is given the saving state holder.
                        AddEconomicEventSaveButtonIcon(isSavingState)()
                    }
                }
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
        containerColor = AppColors.background
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Save Button
            Button(
                onClick = { save() },
                enabled = !isSaving,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                content = {
                    Text("حفظ الخبر", fontWeight = FontWeight.Bold)
                }
            )

            HorizontalDivider()

            // Basic Info
            Text("البيانات الأساسية", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            OutlinedTextField(value = titleAr, onValueChange = { titleAr = it }, modifier = Modifier.fillMaxWidth(), label = { Text("عنوان الخبر (عربي)") })
            OutlinedTextField(value = titleEn, onValueChange = { titleEn = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Event Title (EN)") })
            
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The date is free text; nothing here checks the dd/MM format, only that it is not
                // blank. The 1.2 and 0.8 weights split the row 60/40 between date and time.
                OutlinedTextField(value = date, onValueChange = { date = it }, modifier = Modifier.weight(1.2f), label = { Text("التاريخ (dd/MM)") })
                OutlinedTextField(value = time, onValueChange = { time = it }, modifier = Modifier.weight(0.8f), label = { Text("الوقت") })
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(value = country, onValueChange = { country = it }, modifier = Modifier.weight(1f), label = { Text("البلد") })
                OutlinedTextField(value = currency, onValueChange = { currency = it }, modifier = Modifier.weight(1f), label = { Text("العملة") })
            }

            // Impact level
            Text("التأثير والأهمية", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip is drawn per ImpactLevel entry, in declaration order, and each chip has
                // weight 1f so all are equal in width. The chip shows the constant's raw name.
                // Tapping a chip replaces the selection, so exactly one level is selected at any
                // time.
                ImpactLevel.entries.forEach { level ->
                    FilterChip(
                        selected = impact == level,
                        onClick = { impact = level },
                        label = {
                            Text(level.name)
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // Data Values
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Actual, forecast and previous are stored as raw strings, and nothing here parses
                // them as numbers.
                OutlinedTextField(value = actual, onValueChange = { actual = it }, modifier = Modifier.weight(1f), label = { Text("الفعلي") })
                OutlinedTextField(value = forecast, onValueChange = { forecast = it }, modifier = Modifier.weight(1f), label = { Text("المتوقع") })
                OutlinedTextField(value = previous, onValueChange = { previous = it }, modifier = Modifier.weight(1f), label = { Text("السابق") })
            }

            // Gold Impact Logic
            Text("تأثير الذهب", color = Color(0xFFFFD700), fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Gold impact is a plain string drawn from these three literals. The initial
                // "Neutral" matches one of them, so a chip shows as selected from the start.
                listOf("Positive", "Negative", "Neutral").forEach { state ->
                    FilterChip(
                        selected = goldImpact == state,
                        onClick = { goldImpact = state },
                        label = {
                            Text(state)
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // minLines = 3 keeps the description field at least three lines tall even when it is
            // empty.
            OutlinedTextField(value = goldImpactDesc, onValueChange = { goldImpactDesc = it }, modifier = Modifier.fillMaxWidth(), label = { Text("شرح تأثير الذهب") }, minLines = 3)
            
            // This adds trailing room after the last field, on top of the 16dp spacing that
            // spacedBy inserts before it.
            Spacer(Modifier.height(32.dp))
        }
    }
}
