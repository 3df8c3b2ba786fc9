/*
 * Shows a history screen of week-by-week trading results. Live signals are each given a timestamp,
 * then bucketed into weeks that start at local Sunday midnight, and each week is scored into a
 * HistoricalWeekStats. mergeArchivedWeeks then combines these weeks with the view model's archived
 * day and week tallies. The merged list is newest first and feeds both the summary header and one
 * expandable card per week. weekStats is the single place that turns raw counts into the displayed
 * record, so live and archived weeks share the same rate, label and date formatting.
 */
package com.example.technoprofit.ui.screens.signals

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.remote.SignalArchiver
import com.example.technoprofit.ui.theme.AppColors

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlin.math.abs

// ── ثوابت الألوان المحلية لصفحة الأداء التاريخي ──
private val ThemeGreen = Color(0xFF00E676)
private val ThemeRed = Color(0xFFFF5252)
private val ThemeGold = Color(0xFFFFD700)
private val ThemeTextMuted = Color(0xFF8E95A5)

/**
 * These colours are getters, not stored values, so each read picks up whatever AppColors holds at
 * that moment instead of a value captured when the file was loaded.
 */
private val ThemeBackground: Color get() = AppColors.background
private val ThemeSurface: Color get() = AppColors.surface
private val ThemeCardBorder: Color get() = AppColors.surfaceHigh

/**
 * One row of the screen. weekStartMs is the local Sunday-midnight epoch time, and it serves as the
 * merge key, the list key and the sort order. winRate is a percentage from 0 to 100, and
 * qualityStars holds a text rating label.
 */
data class HistoricalWeekStats(
    val weekNumberInMonth: Int,
    val monthNameAr: String,
    val year: Int,
    val startDateStr: String,
    val endDateStr: String,
    val totalTrades: Int,
    val wins: Int,
    val losses: Int,
    val netPips: Int,
    val winRate: Float,
    val qualityStars: String,
    val weekStartMs: Long
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoricalPerformanceScreen(
    signalsViewModel: SignalsViewModel,
    onBack: () -> Unit
) {
    /**
     * Both flows are collected as Compose state, so a new emission from either one recomposes the
     * screen and invalidates the remembered weekly list below.
     */
    val signals by signalsViewModel.signals.collectAsState()
    // بيانات الأداء المؤرشفة تُدمج مع الأسابيع المحسوبة من الإشارات الحالية
    val archive by signalsViewModel.archived.collectAsState()
    /**
     * The list is recomputed only when signals or archive change. Live weeks are computed first
     * and archived data is merged over them, so archived week rows take precedence.
     */
    val weeklyStats = remember(signals, archive) {
        mergeArchivedWeeks(computeWeeklyPerformance(signals), archive)
    }

    val totalTrades = weeklyStats.sumOf { it.totalTrades }
    /**
     * This is an unweighted mean of the weekly rates, not a pooled rate. Weeks of 1/1 (100%) and
     * 1/4 (25%) average to 62.5, although the pooled rate is 2/5, or 40%. With no weeks it falls
     * back to 0 instead of averaging an empty list.
     */
    val avgWinRate = if (weeklyStats.isNotEmpty()) weeklyStats.map { it.winRate }.average().toFloat() else 0f
    val totalWeeks = weeklyStats.size

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = AppColors.onSurface)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = ThemeBackground
                )
            )
        },
        containerColor = ThemeBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // المربع العلوي الكبير
            item {
                // The header totals come from the merged weeks, so archived tallies are counted in
                // them too.
                AppPerformanceHeaderCard(totalTrades = totalTrades, avgWinRate = avgWinRate, totalWeeks = totalWeeks)
            }

            item {
                Text(text = "الأداء الأسبوعي", color = AppColors.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }

            // An empty list gets a single placeholder item instead of cards, which avoids an empty
            // area under the section title.
            if (weeklyStats.isEmpty()) {
                item {
                    Text(
                        text = "لا يوجد أداء مسجل حتى الآن...",
                        color = ThemeTextMuted,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(vertical = 24.dp)
                    )
                }
            } else {
                // The keys are unique because the merged list comes from a map keyed by
                // weekStartMs. LazyColumn requires unique keys, and they also keep each card's
                // expansion state attached to its week when the list changes.
                items(weeklyStats, key = { "${it.year}_${it.weekStartMs}" }) { week ->
                    WeeklyPerformanceCard(week)
                }
            }
        }
    }
}

@Composable
fun AppPerformanceHeaderCard(totalTrades: Int, avgWinRate: Float, totalWeeks: Int) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = ThemeSurface,
        border = androidx.compose.foundation.BorderStroke(1.dp, ThemeCardBorder)
    ) {
        // The header has an icon-and-title row followed by three equal-weight metric boxes. The
        // average rate is shown through toInt(), which truncates, so 62.5 appears as 62%.
        Column(modifier = Modifier.padding(20.dp)) {
            // عنوان المربع
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(ThemeGreen.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.QueryStats, contentDescription = null, modifier = Modifier.size(20.dp), tint = ThemeGreen)
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    Text(text = "أداء التطبيق 📈", color = AppColors.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    Text(text = "نتائج TP Investing التراكمية", color = ThemeTextMuted, fontSize = 11.sp)
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 3 مربعات بداخلها النسب
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // إجمالي الصفقات
                HeaderMetricBox(
                    value = "$totalTrades",
                    label = "إجمالي الصفقات",
                    valueColor = Color(0xFFFFB74D),
                    modifier = Modifier.weight(1f)
                )
                // متوسط النجاح
                HeaderMetricBox(
                    value = "${avgWinRate.toInt()}%",
                    label = "متوسط النجاح",
                    valueColor = ThemeGreen,
                    modifier = Modifier.weight(1f)
                )
                // إجمالي الأسابيع
                HeaderMetricBox(
                    value = "$totalWeeks",
                    label = "إجمالي الأسابيع",
                    valueColor = AppColors.primary,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

@Composable
fun HeaderMetricBox(value: String, label: String, valueColor: Color, modifier: Modifier = Modifier) {
    // The caller's modifier is applied to the outer Surface, so the weight(1f) passed by the
    // header is what splits the row into three equal columns.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = AppColors.background,
        border = androidx.compose.foundation.BorderStroke(0.5.dp, AppColors.onSurface.copy(alpha = 0.05f))
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(text = value, color = valueColor, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = label, color = ThemeTextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun WeeklyPerformanceCard(week: HistoricalWeekStats) {
    // Expansion state is kept with plain remember, so it does not survive configuration changes
    // and is reset when a lazy item leaves composition.
    var isExpanded by remember { mutableStateOf(false) }

    // Gives the Arabic ordinal for the week's position in its month. weekStats limits that
    // position to 1–5.
    val arabicWeekOrder = when (week.weekNumberInMonth) {
        1 -> "الأول"
        2 -> "الثاني"
        3 -> "الثالث"
        4 -> "الرابع"
        5 -> "الخامس"
        else -> "الـ${week.weekNumberInMonth}"
    }

    val weekTitle = "الأسبوع $arabicWeekOrder – ${week.monthNameAr} ${week.year}"

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { isExpanded = !isExpanded },
        shape = RoundedCornerShape(20.dp),
        color = ThemeSurface,
        border = androidx.compose.foundation.BorderStroke(1.dp, ThemeCardBorder)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // الدائرة البيانية بنسبة النجاح %
                Box(
                    modifier = Modifier.size(52.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The progress is scaled from a percentage to 0..1. The arc turns green at 75%
                    // or more and gold below that, so a 74.9% week shows gold.
                    CircularProgressIndicator(
                        progress = { week.winRate / 100f },
                        modifier = Modifier.fillMaxSize(),
                        color = if (week.winRate >= 75f) ThemeGreen else ThemeGold,
                        strokeWidth = 3.5.dp,
                        trackColor = AppColors.onSurface.copy(alpha = 0.05f),
                        strokeCap = StrokeCap.Round
                    )
                    // toInt() truncates, so 66.7% is shown as 66%.
                    Text(
                        text = "${week.winRate.toInt()}%",
                        color = AppColors.onSurface,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Black
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))

                // تفاصيل الكارت الزمنية
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = weekTitle,
                        color = AppColors.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "${week.startDateStr} ➔ ${week.endDateStr}",
                        color = ThemeTextMuted,
                        fontSize = 11.sp
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Surface(shape = RoundedCornerShape(6.dp), color = AppColors.onSurface.copy(alpha = 0.05f)) {
                            Text(
                                text = "إجمالي: ${week.totalTrades} صفقة",
                                color = ThemeTextMuted,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                            )
                        }
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = ThemeGreen.copy(alpha = 0.15f),
                            border = androidx.compose.foundation.BorderStroke(0.5.dp, ThemeGreen.copy(alpha = 0.3f))
                        ) {
                            Text(
                                text = "الصافي: ${week.netPips} نقطة",
                                color = ThemeGreen,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                            )
                        }
                    }
                }

                Icon(
                    imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = ThemeTextMuted
                )
            }

            // البيانات الموسعة
            AnimatedVisibility(visible = isExpanded) {
                // Shown only while the card is expanded. It lists the win and loss counts and the
                // rating label. A signal that counts as neither a win nor a loss appears only in
                // the total.
                Column(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    Text(text = "رابحة: ${week.wins}", color = ThemeGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(text = "خاسرة: ${week.losses}", color = ThemeRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(text = week.qualityStars, color = ThemeGold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** يستخرج رقم النقاط (الموجب أو السالب) من نص نتيجة مثل "+60 نقطة" أو "-30 نقطة". */
private fun parsePipsNumber(resultPipsStr: String): Double {
    // Blank input gives 0 without running the regex.
    if (resultPipsStr.isBlank()) return 0.0
    // Takes the first signed or unsigned decimal run in the text, so "+60 نقطة" gives 60.0 and
    // "-30 نقطة" gives -30.0.
    val match = Regex("([+-]?\\d+(?:\\.\\d+)?)").find(resultPipsStr)
    // Text with no digits, or a failed conversion, gives 0.0, which the caller treats as "no pip
    // figure".
    return match?.groupValues?.getOrNull(1)?.toDoubleOrNull() ?: 0.0
}

// يحوّل قائمة الإشارات إلى أداء أسبوعي تاريخي.
private fun computeWeeklyPerformance(signals: List<Signal>): List<HistoricalWeekStats> {
    // Returns early on empty input, before any formatters are built.
    if (signals.isEmpty()) return emptyList()
    // The formats are tried in this order and the first successful parse is used. A format that
    // throws is caught and skipped; parsing is strict, so a day-first format rejects a year-first
    // date. The formatters are created on each call, so no formatter instance is shared between
    // calls.
    val dateFormats = listOf(
        SimpleDateFormat("dd-MM-yyyy", Locale.US),
        SimpleDateFormat("yyyy-MM-dd", Locale.US),
        SimpleDateFormat("dd/MM/yyyy", Locale.US),
        SimpleDateFormat("yyyy/MM/dd", Locale.US)
    ).onEach { it.isLenient = false }
    // The keys follow Calendar.MONTH, which counts from 0, so 0 is the first month.
    val arabicMonths = mapOf(
        0 to "يناير", 1 to "فبراير", 2 to "مارس", 3 to "إبريل",
        4 to "مايو", 5 to "يونيو", 6 to "يوليو", 7 to "أغسطس",
        8 to "سبتمبر", 9 to "أكتوبر", 10 to "نوفمبر", 11 to "ديسمبر"
    )
    val shortDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // The device time zone is read once, so every signal in this pass is bucketed against the same
    // zone.
    val tzDefault = TimeZone.getDefault()

    // استخراج الطابع الزمني لكل إشارة (revision، مع بديل time)
    val parsed = signals.mapNotNull { sig ->
        val parsedTimeMs = if (sig.revision > 0) sig.revision else (
            if (sig.time.isNotBlank())
                dateFormats.firstNotNullOfOrNull { fmt ->
                    try { fmt.parse(sig.time.trim())?.time } catch (_: Exception) { null }
                }
            else null
        )
        // A positive revision is used directly as epoch milliseconds, and the time string is
        // parsed only when revision is not positive. Signals with neither a positive value nor a
        // parseable time are dropped here. They are not counted as trades.
        if (parsedTimeMs != null && parsedTimeMs > 0) sig to parsedTimeMs else null
    }
    // If every signal was dropped, an empty list is returned, and the week grouping that follows
    // then only ever sees real timestamps.
    if (parsed.isEmpty()) return emptyList()

    // التجميع حسب بداية الأسبوع بتوقيت الجهاز المحلي
    val byWeekStart = parsed.groupBy { (_, ms) -> getWeekStartMs(ms, tzDefault) }

    // Each group holds every signal whose local week starts at weekStartMs. The date fields
    // derived just below are not passed to weekStats, which derives its own from weekStartMs.
    return byWeekStart.map { (weekStartMs, pairs) ->
        val weekCal = Calendar.getInstance(tzDefault).also { it.timeInMillis = weekStartMs }
        // The end is the start plus six calendar days, which gives the Saturday of a Sunday-start
        // week.
        val weekEndCal = Calendar.getInstance(tzDefault).also { it.timeInMillis = weekStartMs; it.add(Calendar.DAY_OF_YEAR, 6) }
        val year = weekCal.get(Calendar.YEAR)
        val monthName = arabicMonths[weekCal.get(Calendar.MONTH)]
        val weekInMonth = weekCal.get(Calendar.WEEK_OF_MONTH).coerceIn(1, 5)
        val startDateStr = shortDateFormatter.format(weekCal.time)
        val endDateStr = shortDateFormatter.format(weekEndCal.time)

        val sigs = pairs.map { it.first }
        val totalTrades = sigs.size
        var wins = 0
        var losses = 0
        var grossProfitPips = 0
        var grossLossPips = 0

        sigs.forEach { signal ->
            val pipsInt = Math.round(parsePipsNumber(signal.resultPips)).toInt()
            // Win is tested first. A signal with negative pips that still reached a TP, or has
            // COMPLETED status, counts as a win.
            val isWin = pipsInt > 0 || signal.highestTpHit >= 1 || signal.status == "COMPLETED"
            // Loss is only considered when the signal is not a win. A signal that is neither adds
            // to totalTrades only, which lowers the week's rate.
            val isLoss = pipsInt < 0 || signal.status == "SL_HIT"

            // When no positive pip figure is available, a win is credited 20 pips per TP level
            // reached, with at least one level. So TP3 with blank pips adds 60.
            if (isWin) {
                wins++
                grossProfitPips += if (pipsInt > 0) pipsInt else signal.highestTpHit.coerceAtLeast(1) * 20
            } else if (isLoss) {
                // When no negative pip figure is available, a loss is counted as 30 pips. So
                // SL_HIT with a blank result adds 30 to the loss total.
                losses++
                grossLossPips += if (pipsInt < 0) abs(pipsInt) else 30
            }
        }

        // Net pips are gross profit minus gross loss. For example, +60, +40 and -30 give 70.
        weekStats(weekStartMs, totalTrades, wins, losses, grossProfitPips - grossLossPips)
    }.sortedByDescending { it.weekStartMs }
}

// يبني إحصائية أسبوع كاملة. مشتركة بين الحساب الحي والأسابيع المؤرشفة.
private fun weekStats(weekStartMs: Long, total: Int, wins: Int, losses: Int, net: Int): HistoricalWeekStats {
    val arabicMonths = listOf(
        "يناير", "فبراير", "مارس", "إبريل",
        "مايو", "يونيو", "يوليو", "أغسطس",
        "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"
    )
    val tzDefault = TimeZone.getDefault()
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val weekCal = Calendar.getInstance(tzDefault).also { it.timeInMillis = weekStartMs }
    val weekEndCal = Calendar.getInstance(tzDefault).also { it.timeInMillis = weekStartMs; it.add(Calendar.DAY_OF_YEAR, 6) }
    // A zero total gives a 0% rate instead of dividing by zero. For example, 3 wins out of 4 gives
    // 75%.
    val winRate = if (total > 0) (wins.toFloat() / total.toFloat()) * 100f else 0f
    // WEEK_OF_MONTH follows the default locale's week rules. The clamp keeps it within 1–5 so it
    // always matches a named ordinal on the card.
    val weekInMonth = weekCal.get(Calendar.WEEK_OF_MONTH).coerceIn(1, 5)
    val monthName = arabicMonths[weekCal.get(Calendar.MONTH)]
    // The thresholds are inclusive. 80 or more is the top label, 65 to just under 80 is the middle
    // one, and the rest get the last one, so 75% lands in the middle tier.
    val qualityStars = when {
        winRate >= 80f -> "ممتاز 🔥"
        winRate >= 65f -> "جيد جداً ✨"
        else -> "متوسط ⚖️"
    }
    return HistoricalWeekStats(
        weekNumberInMonth = weekInMonth,
        monthNameAr = monthName,
        year = weekCal.get(Calendar.YEAR),
        startDateStr = dateFormatter.format(weekCal.time),
        endDateStr = dateFormatter.format(weekEndCal.time),
        totalTrades = total,
        wins = wins,
        losses = losses,
        netPips = net,
        winRate = winRate,
        qualityStars = qualityStars,
        weekStartMs = weekStartMs
    )
}

// يدمج إحصائيات الأسابيع الحية (المحسوبة من الإشارات الموجودة) مع الأسابيع
// المؤرشفة. صافي الأيام المؤرشفة يُجمع مع الأسبوع نفسه، وسطور الأسابيع المؤرشفة تحلّ محله.
private fun mergeArchivedWeeks(live: List<HistoricalWeekStats>, archived: SignalArchiver.Archived): List<HistoricalWeekStats> {
    // Archived day tallies come pre-grouped by week start. They merge with a live week only when
    // their key equals that week's weekStartMs exactly.
    val archivedByDay: Map<Long, SignalArchiver.Tally> = archived.daysByWeek()
    // With nothing archived, the live list is returned unchanged, already sorted newest first.
    if (archived.weeks.isEmpty() && archivedByDay.isEmpty()) return live
    val liveByWeek: Map<Long, HistoricalWeekStats> = live.associateBy { it.weekStartMs }

    // The mutable copy lets archived data both add new weeks and replace live ones.
    val merged = liveByWeek.toMutableMap()

    // ١) إحصائيات محسوبة من صافي الأيام المؤرشفة — تُجمع مع أرقام الأسبوع الحي إن وُجد.
    for ((weekStartMs, tally) in archivedByDay) {
        // Archived day counts are added on top of any live week with the same start. The week is
        // then rebuilt through weekStats, so its rate and label reflect the combined counts. For
        // example, 2/3 live plus 1/1 archived gives 3/4, or 75%.
        val existing = merged[weekStartMs]
        merged[weekStartMs] = weekStats(
            weekStartMs = weekStartMs,
            total = tally.total + (existing?.totalTrades ?: 0),
            wins = tally.wins + (existing?.wins ?: 0),
            losses = tally.losses + (existing?.losses ?: 0),
            net = tally.netPips + (existing?.netPips ?: 0)
        )
    }

    // ٢) سطور الأسابيع المؤرشفة — تحلّ محل الأسبوع عند التعارض.
    for ((weekStartMs, tally) in archived.weeks) {
        // Archived week rows overwrite whatever is present, including the sums from the day loop
        // above. Running the loops in the reverse order would add day tallies onto archived rows
        // instead.
        merged[weekStartMs] = weekStats(weekStartMs, tally.total, tally.wins, tally.losses, tally.netPips)
    }

    // The result is re-sorted because map iteration order does not follow week start order, and
    // the screen lists newest weeks first.
    return merged.values.sortedByDescending { it.weekStartMs }
}

/**
 * Returns local midnight of the Sunday on or before timeMs in the given zone. This does not depend
 * on the locale's first day of the week.
 */
private fun getWeekStartMs(timeMs: Long, zone: TimeZone): Long {
    val cal = Calendar.getInstance(zone).also { it.timeInMillis = timeMs }
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Wednesday (4) steps back 3 days.
    // add() carries across month and year boundaries.
    cal.add(Calendar.DAY_OF_YEAR, -(cal.get(Calendar.DAY_OF_WEEK) - 1)) // Back to Sunday
    // The time fields are cleared after the day shift, so every timestamp in the same week maps to
    // the same key.
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}
