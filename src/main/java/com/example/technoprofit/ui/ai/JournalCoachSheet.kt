/*
 * Builds a coaching sheet for a trade journal. buildJournalStats() reduces the entries to totals,
 * a win rate, and groups by symbol, direction, mood and session. These figures fill a local panel
 * and, turned into lines by statsLines(), become the prompt together with notes from up to thirty
 * entries. GeminiTextClient returns a four-section Arabic review, shown once it loads. There is no
 * cache: every new sheet and every retry sends a fresh request. sessionOf() buckets timestamps by
 * an approximate UTC hour, and moodAr() maps mood codes to the Arabic labels used in both grouping
 * and prompts.
 */
package com.example.technoprofit.ui.ai

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.data.remote.GeminiTextClient
import com.example.technoprofit.ui.screens.profile.JournalEntry
import com.example.technoprofit.ui.theme.GoldPrimary
import java.util.Calendar
import java.util.Locale

/** مدرب الصفقات عبر Gemini: يُحلّل يوميات المتداول والإحصائيات ويعطي توجيهات. */
@Composable
fun JournalCoachSheet(entries: List<JournalEntry>, onDismiss: () -> Unit) {
    // Recomputed only when a different entries list is passed.
    val stats = remember(entries) { buildJournalStats(entries) }
    // Not keyed by entries. A request builds its prompt from the entries and stats present when it
    // was launched.
    var text by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableIntStateOf(0) }

    // Keyed only on attempt, so it runs once on first composition and again on each retry. It
    // clears both text and error first so the thinking steps reappear.
    LaunchedEffect(attempt) {
        error = null
        text = null
        try {
            val context = buildString {
                appendLine(
                    "عدد الصفقات: ${stats.total} — رابحة ${stats.wins} — خاسرة ${stats.losses} " +
                        "— نسبة النجاح ${stats.winRate}% — صافي ${stats.netPips} نقطة"
                )
                appendLine("حسب الرمز:\n${statsLines(stats.bySymbol)}")
                appendLine("حسب الاتجاه:\n${statsLines(stats.byDirection)}")
                appendLine("حسب الحالة النفسية:\n${statsLines(stats.byMood)}")
                appendLine("حسب الجلسة:\n${statsLines(stats.bySession)}")
                // Only the first 30 entries are scanned and those with blank notes are dropped, so
                // fewer than 30 notes may be sent. The heading calls them newest first, which
                // holds only if the caller passes entries in that order.
                val withNotes = entries.take(30).filter { it.note.isNotBlank() }
                if (withNotes.isNotEmpty()) {
                    appendLine("ملاحظات المتداول (الأحدث أولاً):")
                    withNotes.forEach {
                        // Each note is cut to 200 characters and prefixed with its symbol, pips
                        // and Arabic mood label.
                        appendLine(
                            "- [${it.symbol} ${it.resultPips} نقطة، ${moodAr(
                                it.mood
                            )}] ${it.note.take(200)}"
                        )
                    }
                }
            }
            // Assigned straight to text; an exception leaves text null and sets error instead.
            text = GeminiTextClient.generate(
                system = "أنت \"TP AI\"، مدرب تداول تعليمي في تطبيق Techno Profit يعتمد على الانضباط وإدارة المخاطر.\n" +
                    "حلّل يوميات المتداول بصدق ولطف، بدون مجاملة وبدون قسوة.\n" +
                    "اعتمد فقط على الإحصائيات والملاحظات المعطاة. إذا كانت البيانات قليلة لاستنتاج نمط، قل ذلك صراحة.\n" +
                    "اكتب 4 أقسام قصيرة بهذه العناوين:\n" +
                    "نقاط قوتك:\n" +
                    "أخطاؤك المتكررة:\n" +
                    "أنماط لاحظتها:\n" +
                    "خطة الأسبوع القادم: (3 خطوات عملية مرقمة)",
                user = context
            )
        } catch (e: Exception) {
            error = e.message ?: "تعذر الاتصال بالذكاء الاصطناعي"
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Pulses while neither text nor error is set.
                TpAiMark(32.dp, pulse = text == null && error == null)
                Spacer(Modifier.width(10.dp))
                Column(horizontalAlignment = Alignment.Start) {
                    Text("مدرب اليوميات", fontSize = 18.sp, fontWeight = FontWeight.Black)
                    Text("تحليل ${stats.total} صفقة من يومياتك", color = Color.Gray, fontSize = 12.sp)
                }
            }

            // لوحة الإحصائيات المحلية (تُعرض فوراً قبل الذكاء)
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.25f))
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // All five values use the same gold colour whatever their sign.
                    Stat("عدد الصفقات", "${stats.total}", GoldPrimary)
                    Stat("رابحة", "${stats.wins}", GoldPrimary)
                    Stat("خاسرة", "${stats.losses}", GoldPrimary)
                    Stat("نسبة النجاح", "${stats.winRate}%", GoldPrimary)
                    Stat("صافي", "${stats.netPips}", GoldPrimary)
                }
            }

            when {
                // Checked before text == null, so a failed request shows the retry button instead
                // of the thinking steps.
                error != null -> Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(error ?: "", color = Color.Gray, fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    // Incrementing attempt relaunches the effect, which clears error and text
                    // again.
                    OutlinedButton(onClick = { attempt++ }) { Text("إعادة المحاولة", fontWeight = FontWeight.Bold) }
                }

                text == null -> AiThinkingSteps(
                    listOf("حساب الإحصائيات", "مقارنة الجلسات والرموز", "قراءة ملاحظاتك", "صياغة خطة التحسين"),
                    stepMillis = 900L
                )

                else -> {
                    // The time is read on every recomposition, so it reflects the latest redraw
                    // rather than when the text was generated.
                    TpAiBadge(System.currentTimeMillis())
                    // The !! is needed because a delegated var cannot be smart-cast; the earlier
                    // branch has already excluded null.
                    StreamingText(text!!, fontSize = 14.sp, lineHeight = 24.sp)
                }
            }

            // الأرقام التي اعتمد عليها التحليل
            AiWhySection(
                reasons = buildList {
                    // Sessions and moods are listed in full, but symbols only for the top five by
                    // trade count. Destructuring reads each Triple as name, count and net pips.
                    stats.bySession.forEach { (key, total, pips) -> add("جلسة $key: $total صفقات، صافي $pips نقطة") }
                    stats.byMood.forEach { (key, total, pips) -> add("حالة $key: $total صفقات، صافي $pips نقطة") }
                    stats.bySymbol.take(5)
                        .forEach { (key, total, pips) -> add("$key: $total صفقات، صافي $pips نقطة") }
                },
                title = "الأرقام التي اعتمد عليها التحليل"
            )
            AiDisclaimer()
        }
    }
}

/**
 * Each Triple holds a label, a trade count and summed pips; group lists are sorted by count,
 * highest first.
 */
private data class JournalStats(
    val total: Int,
    val wins: Int,
    val losses: Int,
    val winRate: Int,
    val netPips: Int,
    val bySymbol: List<Triple<String, Int, Int>>,
    val byMood: List<Triple<String, Int, Int>>,
    val bySession: List<Triple<String, Int, Int>>,
    val byDirection: List<Triple<String, Int, Int>>
)

/**
 * With local 15:00 and an offset of +3h, the hour is (15 − 3 + 24) % 24 = 12. Adding 24 keeps the
 * result non-negative for negative offsets: 22:00 at −5h gives 3. Integer division drops the
 * half-hour part of an offset such as +5:30.
 */
private fun sessionOf(timestamp: Long): String {
    val calendar = Calendar.getInstance().apply { timeInMillis = timestamp }
    // ساعة UTC تقريبية: الساعة المحلية ناقص فرق المنطقة الزمنية (دون التوقيت الصيفي)
    val h = (calendar.get(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.ZONE_OFFSET) / 3600000 + 24) % 24
    /**
     * Branch order gives the ranges: hours 0–6 Asia, 7–11 London, 12–16 New York, and 17–23 the
     * outside-sessions label.
     */
    return when {
        h < 7 -> "آسيا"
        h < 12 -> "لندن"
        h < 17 -> "نيويورك"
        else -> "خارج الجلسات الرئيسية"
    }
}

/**
 * Any code other than GOOD or BAD, including an empty string, maps to the neutral label.
 */
private fun moodAr(m: String) = when (m) {
    "GOOD" -> "مرتاح"
    "BAD" -> "متوتر"
    else -> "عادي"
}

/**
 * An entry with zero pips counts toward total but toward neither wins nor losses, so wins + losses
 * can be smaller than total.
 */
private fun buildJournalStats(entries: List<JournalEntry>): JournalStats {
    // groupBy keeps first-appearance order and the descending sort is stable, so groups with equal
    // counts stay in that order.
    fun group(keyOf: (JournalEntry) -> String) = entries.groupBy(keyOf)
        .map { (k, list) -> Triple(k, list.size, list.sumOf { it.resultPips }) }
        .sortedByDescending { it.second }

    // winRate is a whole percent rounded down: 2 wins out of 3 give 200 / 3 = 66, and an empty
    // list gives 0 instead of dividing by zero. Direction compares type to exactly "BUY",
    // case-sensitive, so lowercase "buy" counts as sell. Blank symbols are grouped under an
    // unspecified label.
    return JournalStats(
        total = entries.size,
        wins = entries.count { it.resultPips > 0 },
        losses = entries.count { it.resultPips < 0 },
        winRate = if (entries.isEmpty()) 0 else entries.count { it.resultPips > 0 } * 100 / entries.size,
        netPips = entries.sumOf { it.resultPips },
        bySymbol = group { it.symbol.uppercase(Locale.US).ifBlank { "غير محدد" } },
        byMood = group { moodAr(it.mood) },
        bySession = group { sessionOf(it.timestamp) },
        byDirection = group { if (it.type == "BUY") "شراء" else "بيع" }
    )
}

/**
 * Produces one line per group; an empty list yields an empty string, leaving the heading with
 * nothing under it.
 */
private fun statsLines(list: List<Triple<String, Int, Int>>): String =
    list.joinToString("\n") { "- ${it.first}: ${it.second} صفقات، صافي ${it.third} نقطة" }

/**
 * Shows a coloured value above a grey label, used for the five panel cells.
 */
@Composable
private fun Stat(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.Black)
        Text(label, color = Color.Gray, fontSize = 10.sp)
    }
}
