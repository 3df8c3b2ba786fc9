/*
 * Builds a bottom sheet that explains one trading signal. facts() parses the entry, stop loss and
 * targets into a risk distance and reward-to-risk ratios, and the sheet shows these at once. A
 * LaunchedEffect then sends the same facts plus the raw signal fields to GeminiTextClient and asks
 * for an Arabic explanation. The reply is stored in the file-level explanationCache under a key
 * derived from the signal, so a later sheet for the same key starts with the text and makes no
 * request. The body picks a state from error and explanation: failure with retry, loading steps,
 * or finished text, with the error checked first.
 */
package com.example.technoprofit.ui.ai

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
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

import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.remote.GeminiTextClient
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.SuccessGreen

import java.util.Locale
import kotlin.math.abs

/**
 * شيت "اشرح لي الإشارة" — يعرض حقائق الصفقة المحسوبة محلياً ثم يولّد شرحاً عربياً مبسطاً
 * عبر Gemini. الشرح لا يُغيّر أي رقم، والواجهة توضّح أنه تعليمي وليس توصية.
 * يبقى الشرح داخل الجلسة: إعادة فتح الإشارة ذاتها لا تكرر إنشاء الشرح (cache بالمعرّف).
 */

private val explanationCache = mutableMapOf<String, String>()

/** حقائق محسوبة بالمنطق المحلي قبل أي شرح. */
private data class SignalFacts(
    val isBuy: Boolean,
    val entry: Double?,
    val sl: Double?,
    val riskDistance: Double?,
    val firstTargetRR: Double?,
    val lastTargetRR: Double?,
)

/**
 * Parses the string prices after stripping thousands separators, then measures each target against
 * the entry-to-stop distance. For example, entry "1,950.50", stop "1940.50" and first target
 * 1970.5 give risk 10.0 and a first-target ratio of 20.0 / 10.0 = 2.0.
 */
private fun facts(signal: Signal): SignalFacts {
    val entry = signal.entry.replace(",", "").trim().toDoubleOrNull()
    val sl = signal.sl.replace(",", "").trim().toDoubleOrNull()
    // A zero distance (entry equal to stop) becomes null rather than 0, so rr() never divides by
    // zero and both ratios fall back to null.
    val risk = if (entry != null && sl != null) abs(entry - sl).takeIf { it > 0.0 } else null
    // Both distances use abs, so the ratio is the same for buy and sell and does not depend on
    // which side of the entry the target sits.
    fun rr(tp: Double?): Double? {
        if (entry == null || risk == null || tp == null) return null
        return abs(tp - entry) / risk
    }
    // Only the first and last targets are measured. With a single target both ratios are equal,
    // and with no targets both are null.
    return SignalFacts(
        isBuy = signal.type.equals("BUY", ignoreCase = true),
        entry = entry,
        sl = sl,
        riskDistance = risk,
        firstTargetRR = rr(signal.tps.firstOrNull()),
        lastTargetRR = rr(signal.tps.lastOrNull()),
    )
}

/**
 * Uses Locale.US so the decimal separator is a dot whatever the device locale; 2.0 becomes "2.00",
 * and null becomes a dash placeholder.
 */
private fun fmt(x: Double?, d: Int = 2): String = x?.let { "%.${d}f".format(Locale.US, it) } ?: "—"

/**
 * The caller decides when this sheet is composed and removes it through onDismiss; the sheet
 * itself keeps no open flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExplainSignalSheet(signal: Signal, onDismiss: () -> Unit) {
    // Recomputed only when a different Signal is passed, not on every recomposition.
    val signalFacts = remember(signal) { facts(signal) }
    // Falls back from id to firebaseKey, then to a pair-entry-time composite. The key both indexes
    // explanationCache and resets the keyed state below when it changes.
    val key = signal.id.ifBlank { signal.firebaseKey.ifBlank { "${signal.pair}-${signal.entry}-${signal.time}" } }

    // Seeded from the cache, so a cached explanation renders on the first frame and the effect
    // returns at once.
    var explanation by remember(key) { mutableStateOf(explanationCache[key]) }
    var error by remember(key) { mutableStateOf<String?>(null) }
    // Not keyed; incrementing it only serves to relaunch the effect below.
    var attempt by remember { mutableIntStateOf(0) }
    // Captured once per key, before the effect writes to the cache. It is therefore true only for
    // text that existed when the sheet opened, and freshly generated text still animates.
    val fromCache = remember(key) { explanationCache.containsKey(key) }
    // Recomputed whenever explanation changes, so for cached text it records when this sheet first
    // showed it, not when the text was generated.
    val generatedAt = remember(explanation) { System.currentTimeMillis() }

    // Runs on first composition, on a key change and on each retry tap; a new launch cancels the
    // running one.
    LaunchedEffect(key, attempt) {
        // Stops a second request once text is present, including text seeded from the cache.
        if (explanation != null) return@LaunchedEffect
        // Clearing the old message moves the when-block out of the error branch, so the thinking
        // steps show while the retry runs.
        error = null
        try {
            // Prices go into the prompt as the raw strings, while risk and ratios come from the
            // local facts, formatted to two decimals or a dash.
            val facts = buildString {
                appendLine("الرمز: ${signal.pair}")
                appendLine("الاتجاه: ${if (signalFacts.isBuy) "شراء" else "بيع"}")
                appendLine("الإطار الزمني: ${signal.timeframe}")
                appendLine("سعر الدخول: ${signal.entry}")
                appendLine("وقف الخسارة: ${signal.sl}")
                appendLine("الأهداف: ${signal.tps.joinToString(", ")}")
                appendLine("أعلى هدف تحقق: ${signal.highestTpHit}")
                appendLine("الحالة: ${signal.status}")
                appendLine("مسافة المخاطرة: ${fmt(signalFacts.riskDistance)}")
                appendLine("العائد للمخاطرة عند الهدف الأول: ${fmt(signalFacts.firstTargetRR)}")
                appendLine("العائد للمخاطرة عند آخر هدف: ${fmt(signalFacts.lastTargetRR)}")
                // The score line is added only when a score exists; a missing tsLevel leaves empty
                // parentheses rather than dropping the line.
                signal.tsScore?.let { appendLine("قوة الصفقة حسب المؤشرات: $it/100 (${signal.tsLevel ?: ""})") }
                signal.tsVolatility?.let { appendLine("التذبذب: $it") }
                // An empty reasons list is skipped the same way as null.
                signal.tsReasons?.takeIf { it.isNotEmpty() }?.let {
                    appendLine("قراءة المؤشرات: ${it.joinToString(" | ")}")
                }
            }
            // The system prompt fixes four headings and forbids invented numbers and lot sizes.
            // Any exception from the call is handled by the catch below.
            val text = GeminiTextClient.generate(
                system = """
أنت "TP AI"، مساعد تعليمي في تطبيق Techno Profit لتعليم التداول.
اشرح الصفقة لمتداول عربي بلغة بسيطة ومهنية، بدون مبالغة وبدون وعود بالربح.
استخدم فقط البيانات المعطاة. إذا كانت معلومة ناقصة قل ذلك صراحة ولا تخترع أرقاماً.
اكتب 4 فقرات قصيرة بهذه العناوين بالضبط:
الفكرة:
أين المخاطرة:
كيف تُدار الصفقة:
متى أتجنبها:
لا تذكر حجم لوت محدد. اختم بتذكير قصير بأن هذا تعليمي وليس توصية.
""".trimIndent(),
                user = facts,
            )
            // The cache outlives this sheet and serves later openings; the state assignment after
            // it drives the current sheet.
            explanationCache[key] = text
            explanation = text
        } catch (e: Exception) {
            // Falls back to a fixed Arabic message when the exception has no message.
            error = e.message ?: "تعذر الاتصال بالذكاء الاصطناعي"
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp).padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The mark pulses only while waiting, that is, with neither text nor error set.
                TpAiMark(size = 32.dp, pulse = explanation == null && error == null)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text("اشرح لي الإشارة", color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    // Shown green for buy and red otherwise; isBuy is false for any type other
                    // than BUY, compared case-insensitively.
                    Text("${signal.pair} · ${if (signalFacts.isBuy) "شراء" else "بيع"}", color = if (signalFacts.isBuy) SuccessGreen else DangerRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }

            // حقائق محسوبة — تظهر دائماً ولا تعتمد على الشرح.
            Surface(
                color = MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.25f)),
            ) {
                Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceAround) {
                    FactItem("الدخول", fmt(signalFacts.entry))
                    FactItem("الخسارة", fmt(signalFacts.sl))
                    // Shows "—x" when the ratio is null, for example with no targets or zero risk.
                    FactItem("العائد/المخاطرة", "${fmt(signalFacts.firstTargetRR)}x")
                }
            }

            // Progress meter of the existing confidence score.
            signal.tsScore?.let { AiConfidenceMeter(confidence = it) }

            when {
                // Checked first, so a failure replaces the thinking steps even though explanation
                // is still null.
                error != null -> {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top, modifier = Modifier.fillMaxWidth()) {
                        Text(error ?: "", color = Color.Gray, fontSize = 13.sp)
                        Spacer(Modifier.height(8.dp))
                        // Incrementing attempt relaunches the effect. Its guard lets the request
                        // through because explanation is still null.
                        OutlinedButton(onClick = { attempt++ }, content = retryButtonLabel)
                    }
                }
                // The step labels and the 900 ms pacing are fixed here and are not driven by the
                // request's progress.
                explanation == null -> {
                    AiThinkingSteps(
                        steps = listOf("قراءة بيانات الصفقة", "حساب المخاطرة والعائد", "مراجعة قراءة المؤشرات", "صياغة الشرح"),
                        stepMillis = 900L,
                    )
                }
                else -> {
                    // tsScore is passed as is and may be null.
                    TpAiBadge(updatedAt = generatedAt, confidence = signal.tsScore)
                    // The !! is needed because a delegated var cannot be smart-cast; the earlier
                    // branch has already excluded null.
                    StreamingText(
                        text = explanation!!,
                        animate = !fromCache,
                        fontSize = 14.sp,
                        lineHeight = 24.sp,
                    )
                }
            }

            // Inputs the explanation was based on.
            val reasons = buildList {
                // Always added, using the raw strings, so prices that failed to parse still
                // appear.
                add("سعر الدخول ${signal.entry} ووقف الخسارة ${signal.sl}")
                // Pairs the number of targets with highestTpHit and is skipped when there are no
                // targets.
                if (signal.tps.isNotEmpty()) add("${signal.tps.size} أهداف، تحقق منها ${signal.highestTpHit}")
                signal.tsScore?.let { add("قوة الصفقة حسب المؤشرات $it/100") }
                // Indicator reasons are appended in their own order after the fixed lines.
                signal.tsReasons?.let { addAll(it) }
            }
            // The list is built from the signal alone, so it is the same whether the explanation
            // loaded, failed or is still pending.
            AiWhySection(reasons = reasons, title = "على ماذا اعتمد الشرح؟")

            AiDisclaimer()
        }
    }
}

/**
 * Shows the value above its label in a centred column; used for the three fact cells.
 */
@Composable
private fun FactItem(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text(value, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Black)
        Text(label, color = Color.Gray, fontSize = 10.sp)
    }
}

/**
 * File-private, so each sheet can define its own retryButtonLabel without clashing in this package.
 */
private val retryButtonLabel: @Composable RowScope.() -> Unit = { Text("إعادة المحاولة") }
