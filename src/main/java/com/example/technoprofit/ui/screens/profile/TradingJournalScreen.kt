/*
 * Shows a trading journal as a Compose screen. Entries come from a JournalRepository that is read
 * at once and then replaced by the result of a cloud sync. The screen keeps the entry list as
 * local state, and each change goes to the repository before that state is updated. Adding an
 * entry goes through AddJournalEntryDialog, which only builds a JournalEntry and hands it back
 * through onSave. The screen then saves it and reloads the list. Clearing asks for confirmation
 * first, and the coach sheet is shown the same entry list the screen displays.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Mood
import androidx.compose.material.icons.filled.MoodBad
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.SentimentNeutral
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.ui.ai.JournalCoachSheet
import com.example.technoprofit.ui.theme.AppColors

import java.util.Date

private val JournalGold = Color(0xFFFFB800)
/**
 * With a getter, AppColors is read on each access instead of once when the file loads, so these
 * two colours follow whatever AppColors returns at composition time.
 */
private val themeBackground get() = AppColors.background
private val themeCardBorder get() = AppColors.surfaceHigh
val ThemeTextMuted = Color(0xFF8E95A5)
val ThemeRed = Color(0xFFFF5252)

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun TradingJournalScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one repository for as long as this screen stays in composition, instead of
    // building a new one on every recomposition.
    val repository = remember { JournalRepository(context) }
    // الحالة (State)
    var entries by remember { mutableStateOf(repository.getEntries()) }
    // The Unit key runs this once each time the screen enters composition, not on recomposition.
    // Whatever list syncWithCloud returns overwrites entries completely.
    LaunchedEffect(Unit) {
        entries = repository.syncWithCloud()
    }
    var showAddDialog by remember { mutableStateOf(false) }
    var showClearDialog by remember { mutableStateOf(false) }
    // حالة Bottom Sheet مدرب الدفتر الذكي
    var showCoach by remember { mutableStateOf(false) }
    // مدرب الدفتر الذكي — الـ Bottom Sheet
    if (showCoach) {
        // The sheet gets the current entries on each recomposition, so it sees entries added or
        // cleared while the screen is open.
        JournalCoachSheet(
            entries = entries,
            onDismiss = { showCoach = false }
        )
    }
    // On confirm, the repository is cleared first and then the local list is emptied directly
    // instead of reloaded. The dialog flag is reset last, so the dialog closes only after both
    // have run.
    if (showClearDialog) {
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            title = { Text("تنبيه أمني") },
            text = { Text("هل أنت متأكد من مسح جميع السجلات؟ لا يمكن التراجع.") },
            confirmButton = {
                Button(onClick = {
                    repository.clearAllEntries()
                    entries = emptyList()
                    showClearDialog = false
                }, colors = ButtonDefaults.buttonColors(containerColor = ThemeRed)) { Text("مسح الكل") }
            },
            dismissButton = { TextButton(onClick = { showClearDialog = false }) { Text("إلغاء") } },
            containerColor = themeSurface, 
        )
    }

    if (showAddDialog) {
        // After a save, the list is read back from the repository instead of having newEntry
        // appended, so order and content match what the repository holds.
        AddJournalEntryDialog(
            onDismiss = { showAddDialog = false },
            onSave = { newEntry ->
                repository.saveEntry(newEntry)
                entries = repository.getEntries() // تحديث القائمة
                showAddDialog = false
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("دفتر الصفقات", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null, tint = AppColors.onSurface) }
                },
                actions = {
                    // زر مدرب الدفتر الذكي
                    IconButton(onClick = { showCoach = true }) {
                        Icon(Icons.Default.Psychology, contentDescription = "مدرب ذكي", tint = JournalGold)
                    }
                    if (entries.isNotEmpty()) {
                        // The delete action shows only when there is something to clear, so the
                        // confirmation dialog cannot be opened for an empty journal.
                        IconButton(onClick = { showClearDialog = true }) { Icon(Icons.Default.Delete, null, tint = ThemeRed) }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = themeBackground)
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showAddDialog = true },
                containerColor = JournalGold,
                contentColor = Color.Black
            ) { Icon(Icons.Default.Add, "Add") }
        },
        containerColor = themeBackground
    ) { padding ->
        if (entries.isEmpty()) {
            // This empty state replaces the list whenever entries is empty, including right after
            // a clear.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("📝", fontSize = 48.sp)
                    Spacer(Modifier.height(16.dp))
                    Text("لا توجد صفقات مسجلة بعد", color = ThemeTextMuted)
                    Text("ابدأ بتسجيل صفقاتك للتعلم من أخطائك!", color = ThemeTextMuted, fontSize = 12.sp)
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(entries) { entry -> JournalEntryCard(entry) }
                // The 80dp trailing spacer lets the last card scroll clear of the floating add
                // button.
                item { Spacer(modifier = Modifier.height(80.dp)) }
            }
        }
    }
}

@Composable
fun JournalEntryCard(entry: JournalEntry) {
    // Each card remembers its own formatter. Locale.US keeps Western digits whatever the device
    // language is, and HH gives 24-hour times.
    val sdf = remember { java.text.SimpleDateFormat("yyyy/MM/dd HH:mm", java.util.Locale.US) }
    // Zero counts as a win. For example, 0 shows green as "+0 pips", and -15 shows red as "-15
    // pips", with the minus coming from the number itself since no "+" is added.
    val isWin = entry.resultPips >= 0
    val pnlColor = if (isWin) ThemeGreen else ThemeRed

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = themeSurface,
        border = BorderStroke(1.dp, themeCardBorder)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Header: Symbol + Pips
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only the exact string "BUY" is green; "SELL" or any other value gets the red
                    // badge.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = (if(entry.type == "BUY") ThemeGreen else ThemeRed).copy(0.2f)
                    ) {
                        Text(
                            text = entry.type,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = if(entry.type == "BUY") ThemeGreen else ThemeRed,
                            fontSize = 10.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(entry.symbol, color = AppColors.onSurface, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
                Text(
                    text = "${if(isWin) "+" else ""}${entry.resultPips} pips",
                    color = pnlColor, fontWeight = FontWeight.Bold, fontSize = 16.sp
                )
            }
            Spacer(Modifier.height(8.dp))
            HorizontalDivider(color = themeCardBorder)
            Spacer(Modifier.height(8.dp))
            // الملاحظة
            Text(entry.note, color = AppColors.onSurface, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            // الفوتر: المشاعر + التاريخ
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unknown mood values fall through to the neutral icon and gold colour, just like
                // "NEUTRAL". The label below uses the same three-way match.
                val (icon, color) = when(entry.mood) {
                    "GOOD" -> Icons.Default.Mood to ThemeGreen
                    "BAD" -> Icons.Default.MoodBad to ThemeRed
                    else -> Icons.Default.SentimentNeutral to JournalGold
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(icon, null, modifier = Modifier.size(16.dp), tint = color)
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = when(entry.mood) { "GOOD" -> "واثق"; "BAD" -> "متوتر"; else -> "محايد" },
                        color = color, fontSize = 11.sp
                    )
                }
                // Date(long) reads the timestamp as milliseconds since the epoch and formats it in
                // the device's default time zone.
                Text(sdf.format(Date(entry.timestamp)), color = ThemeTextMuted, fontSize = 10.sp)
            }
        }
    }
}

@Composable
fun AddJournalEntryDialog(onDismiss: () -> Unit, onSave: (JournalEntry) -> Unit) {
    // All form state lives inside the dialog. Because the screen removes the dialog from
    // composition when it closes, every opening starts with empty fields, BUY and NEUTRAL.
    var symbol by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("BUY") }
    var pips by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var mood by remember { mutableStateOf("NEUTRAL") }  

    // Saving requires a non-blank symbol and a pips value that parses as an Int. For example,
    // "-20" passes, but "12.5" or "" makes the click do nothing and keeps the dialog open. The
    // symbol is upper-cased ("eurusd" becomes "EURUSD"), and the note may be left empty.
    AlertDialog(
        onDismissRequest = onDismiss, 
        title = { Text("تسجيل صفقة جديدة  📝", fontWeight = FontWeight.Bold) },
        containerColor = themeSurface,
        confirmButton = {
            Button(
                onClick = { if(symbol.isNotBlank() && pips.toIntOrNull() != null) onSave(JournalEntry(symbol = symbol.uppercase(), type = type, resultPips = pips.toInt(), note = note, mood = mood)) },
                colors = ButtonDefaults.buttonColors(containerColor = JournalGold)
            ) { Text("حفظ") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("إلغاء") } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                     value = symbol, onValueChange = { symbol = it }, label = { Text("الرمز (مثلاً EURUSD)", color = AppColors.onSurface) },
                     singleLine = true,
                     colors = OutlinedTextFieldDefaults.colors(focusedTextColor = AppColors.onSurface, unfocusedTextColor = AppColors.onSurface)
                )
                // type holds a single string, so exactly one of the two chips is ever selected.
                // The chosen value is the "BUY" or "SELL" that the card compares against.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = type == "BUY", onClick = { type = "BUY" }, label = { Text("شراء") },
                        )
                    FilterChip(selected = type == "SELL", onClick = { type = "SELL" }, label = { Text("بيع") },
                        )
                }
                // The pips field accepts any text. Whether it is a number is checked only when
                // save is pressed.
                OutlinedTextField(
                    value = pips, onValueChange = { pips = it }, label = { Text("النتيجة (Pips)", color = AppColors.onSurface) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = AppColors.onSurface, unfocusedTextColor = AppColors.onSurface)
                )
                OutlinedTextField(
                    value = note, onValueChange = { note = it }, label = { Text("ماذا تعلمت؟", color = AppColors.onSurface) },
                    modifier = Modifier.fillMaxWidth().height(100.dp),
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = AppColors.onSurface, unfocusedTextColor = AppColors.onSurface)
                )
                Text("الحالة النفسية:", color = AppColors.onSurface, fontSize = 12.sp)
                // These chips write "GOOD", "NEUTRAL" or "BAD", the same strings JournalEntryCard
                // matches when it picks the icon and label.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = mood == "GOOD", onClick = { mood = "GOOD" }, label = { Text("واثق") },
                        )
                    FilterChip(selected = mood == "NEUTRAL", onClick = { mood = "NEUTRAL" }, label = { Text("محايد") },
                        )
                    FilterChip(selected = mood == "BAD", onClick = { mood = "BAD" }, label = { Text("متوتر") },)
                }
            }
        }
    )
}
