/*
 * Adds a button and a bottom sheet that ask GeminiTextClient how an economic calendar event may
 * move gold. NewsImpactButton owns the open flag and composes NewsImpactSheet while it is set. The
 * sheet picks one of two prompt variants depending on whether the event already has an actual
 * value, and shows the forecast, actual and previous figures locally. It caches the reply in
 * newsCache under a key that includes the actual value. A cached reply renders without animation
 * and without a new request, and a failure shows a retry button.
 */
package com.example.technoprofit.ui.ai

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.example.technoprofit.ui.screens.market.EconomicEvent
import com.example.technoprofit.ui.theme.GoldPrimary

/**
 * Shared by every sheet in this file. Entries are never removed here, so a reply stays until the
 * process ends.
 */
private val newsCache = mutableMapOf<String, String>()

/**
 * Treats null, blank, and a lone dash or hyphen as not yet released.
 */
private fun EconomicEvent.hasActual(): Boolean {
    val a = actual?.trim().orEmpty()
    return a.isNotEmpty() && a != "—" && a != "-"
}

/**
 * While open is true the sheet is composed before the button; dismissing resets the flag, which
 * removes the sheet.
 */
@Composable
fun NewsImpactButton(event: EconomicEvent, modifier: Modifier = Modifier) {
    var open by remember { mutableStateOf(false) }
    if (open) NewsImpactSheet(event) { open = false }
    TextButton(
        onClick = { open = true },
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp),
    ) {
        TpAiMark(16.dp)
        Spacer(Modifier.width(6.dp))
        // Switches between the released and upcoming wording using the same check as the sheet.
        Text(
            if (event.hasActual()) "ماذا يعني هذا الخبر للذهب؟" else "توقع أثر الخبر على الذهب",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun NewsImpactSheet(event: EconomicEvent, onDismiss: () -> Unit) {
    val hasActual = event.hasActual()
    // Because actual is part of the key, the key changes once the figure arrives, for example
    // ending in "|null" before release and "|2.1" after. A new post-release analysis is then
    // requested instead of reusing the pre-release one.
    val cacheKey = event.id + "|" + event.date + "|" + event.actual
    // Seeded from the cache; this state and error reset when the key changes.
    var analysis by remember(cacheKey) { mutableStateOf(newsCache[cacheKey]) }
    var error by remember(cacheKey) { mutableStateOf<String?>(null) }
    // Not keyed; incrementing it only relaunches the effect.
    var retry by remember { mutableIntStateOf(0) }
    // نُظهر حالة "البحث/الكتابة" فقط عند استدعاء حقيقي — لا عند فتح نافذة مُخزّنة.
    val fromCache = remember(cacheKey) { cacheKey in newsCache }

    // Prefers the Arabic title and falls back to title when it is null or blank.
    val title = event.titleAr?.ifBlank { null } ?: event.title

    // Runs on open, on a key change and on each retry; returns early when text is already present.
    LaunchedEffect(cacheKey, retry) {
        if (analysis != null) return@LaunchedEffect
        error = null
        try {
            // One of two heading sets is spliced in according to hasActual, so the model explains
            // either the outcome or both possible surprises.
            val system = """
                    أنت "TP AI"، محلل اقتصادي تعليمي في تطبيق Techno Profit.
                    مهمتك شرح علاقة خبر اقتصادي بسعر الذهب (XAUUSD) لمتداول عربي، بلغة بسيطة ومهنية.
                    استخدم فقط بيانات الخبر المعطاة والمنطق الاقتصادي العام. لا تخترع أرقاماً أو أحداثاً.
                    كن صريحاً بأن ردة فعل السوق قد تختلف عن التوقع النظري.
                    ${if (hasActual) """
                    الخبر صدر. اكتب 3 فقرات قصيرة بهذه العناوين:
                    النتيجة: (هل جاء الفعلي أعلى أم أقل من المتوقع وماذا يعني ذلك)
                    الأثر المحتمل على الذهب:
                    ما الذي يراقبه المتداول الآن:
                    """ else """
                    الخبر لم يصدر بعد. اكتب 3 فقرات قصيرة بهذه العناوين:
                    لماذا يهم هذا الخبر الذهب:
                    إذا جاء أعلى من المتوقع:
                    إذا جاء أقل من المتوقع:
                    """}
                    اختم بسطر: "تعليمي وليس توصية".
                """.trimIndent()
            // Forecast and previous are always sent, even when blank; actual only after release;
            // the two notes only when non-blank.
            val user = buildString {
                appendLine("الخبر: $title")
                appendLine("العملة: ${event.currency} — الدولة: ${event.country}")
                appendLine("الأهمية: ${event.impact}")
                appendLine("الموعد: ${event.date} ${event.time}")
                appendLine("المتوقع: ${event.forecast}")
                appendLine("السابق: ${event.previous}")
                if (hasActual) appendLine("الفعلي: ${event.actual}")
                if (event.goldImpactDescription.isNotBlank())
                    appendLine("ملاحظة الإدارة عن أثر الذهب: ${event.goldImpactDescription}")
                if (event.whyItMatters.isNotBlank())
                    appendLine("لماذا يهم: ${event.whyItMatters}")
            }
            // The arguments are positional, system prompt first and then the event block.
            val text = GeminiTextClient.generate(system, user)
            // The cache serves later openings of the same key; the state assignment after it
            // drives this sheet.
            newsCache[cacheKey] = text
            analysis = text
        } catch (e: Exception) {
            // Falls back to a fixed Arabic message when the exception has no message.
            error = e.message ?: "تعذر الاتصال بالذكاء الاصطناعي"
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.background) {
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Pulses while neither analysis nor error is set.
                TpAiMark(32.dp, pulse = analysis == null && error == null)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(
                        if (hasActual) "ماذا يعني الخبر للذهب؟" else "توقع أثر الخبر على الذهب",
                        fontWeight = FontWeight.Black,
                        fontSize = 17.sp,
                    )
                    Text(title, color = Color.Gray, fontSize = 12.sp)
                }
            }

            // مرجع رقمي: ما قدمته التقويم فعلاً
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.25f)),
            ) {
                // The actual cell appears only after release; Fact shows a dash for blank values.
                Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    Fact("المتوقع", event.forecast)
                    if (hasActual) Fact("الفعلي", event.actual ?: "—")
                    Fact("السابق", event.previous)
                }
            }

            when {
                // Checked first so a failure shows the retry button; incrementing retry relaunches
                // the effect, whose guard lets the request through.
                error != null -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(error ?: "", color = Color.Gray, fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(onClick = { retry++ }, content = retryButtonLabel)
                }
                // The step labels and the 900 ms pacing are fixed and are not tied to the
                // request's progress.
                analysis == null -> AiThinkingSteps(
                    listOf("قراءة بيانات الخبر", "مقارنة الفعلي بالمتوقع", "ربط الخبر بالدولار والذهب", "صياغة الخلاصة"),
                    stepMillis = 900L,
                )
                else -> {
                    // The time is read on every recomposition, not stored with the cached text.
                    TpAiBadge(System.currentTimeMillis())
                    // The !! is needed because a delegated var cannot be smart-cast; the earlier
                    // branch has already excluded null.
                    StreamingText(analysis!!, animate = !fromCache, fontSize = 14.sp, lineHeight = 24.sp)
                }
            }

            AiDisclaimer()
        }
    }
}

@Composable
private fun Fact(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Blank strings become a dash so an empty calendar field still fills the cell.
        Text(value.ifBlank { "—" }, fontWeight = FontWeight.Black, fontSize = 15.sp)
        Text(label, color = Color.Gray, fontSize = 10.sp)
    }
}

/**
 * The RowScope receiver lets this lambda be passed directly as OutlinedButton's content slot.
 */
private val retryButtonLabel: @Composable RowScope.() -> Unit = { Text("إعادة المحاولة") }
