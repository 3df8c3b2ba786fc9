/*
 * Builds the Infinity Assistant card. The outer composable decides which timeframe tab is active
 * and which data fills it, then hands both to a private body that draws the header tags, the tabs
 * and four mini cards. The chosen tab is local state in the outer function, changed only through
 * the onSelectedTfChange callback it passes down. Taps are also reported outward through
 * onTimeframeSelected and onSelect. toScore turns a "n/..." string into a 0..1 fraction.
 */
package com.example.technoprofit.ui.components.signals

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.technoprofit.data.model.InfinityAssistantData
import com.example.technoprofit.ui.theme.AppColors

private val SoftBlue = Color(0xFF40C4FF)

/**
 * This is a getter rather than a stored value, so each use reads AppColors afresh.
 */
private val gridDarkBg: Color
    get() = AppColors.background

private val gridCardBg: Color
    get() = AppColors.surface

private val gridCardBorder: Color
    get() = AppColors.surfaceHigh

internal val purpleGlow: Color
    get() = AppColors.primary

@Composable
fun InfinityAssistantGridCard(
    data: InfinityAssistantData,
    onTimeframeSelected: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit = {},
) {
    // These are the only tabs offered, so any other timeframe in the data falls back to one of
    // them.
    val timeframes = listOf("1m", "5m", "15m", "1h")
    // The state is keyed on the symbol, so switching instruments drops the user's tab choice and
    // returns to the data's own timeframe.
    var selectedTf by remember(data.symbol) { mutableStateOf<String?>(null) }
    
    // التحقق من وجود بيانات فنية شاملة
    val hasTechnicalSuite = data.timeframes.isEmpty() && data.rsiValue != "—"
    // The priority is the user's tab, then data.timeframe, then "1m". For example, with no tap and
    // data.timeframe "4h", neither value is in the list, so "1m" is used.
    val effectiveTf = selectedTf?.takeIf { it in timeframes } ?: data.timeframe.takeIf { it in timeframes } ?: "1m"
    // Uses the frame stored for that tab. Failing that, it uses the flat data itself, but only for
    // "1m" when the data carries readings and has no frame map. Otherwise it builds a copy holding
    // just the symbol and tab, with every other field set to "—".
    val currentData = data.timeframes[effectiveTf] ?: if (hasTechnicalSuite && effectiveTf == "1m") data 
                     else InfinityAssistantData(
                         data.symbol, effectiveTf,
                         "—", "—", "—", "—", "—", "—", "—", "—", "—",
                         "—", "—", "—", "—", "—", "—", "—", "—", "—"
                     )

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = gridDarkBg,
        border = BorderStroke(1.5.dp, purpleGlow.copy(alpha = 0.5f))
    ) {
        // Everything shown is decided above, so the body only draws and reports taps.
        InfinityAssistantGridCardContent(
            data = data,
            effectiveTf = effectiveTf,
            selectedTf = selectedTf,
            timeframes = timeframes,
            currentData = currentData,
            hasTechnicalSuite = hasTechnicalSuite,
            onTimeframeSelected = onTimeframeSelected,
            onSelectedTfChange = { selectedTf = it },
            onSelect = onSelect,
        )
    }
}

/**
 * Shared rounded frame for each reading; its content column aligns children to the End edge with
 * 4dp gaps.
 */
@Composable
private fun GridMiniCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = gridCardBg,
        border = BorderStroke(0.5.dp, gridCardBorder)
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.End,
            content = content
        )
    }
}

/**
 * Reads the number before the first '/' as a percentage and clamps it: "72/100" gives 0.72, "150"
 * gives 1, and "—" or any other non-number gives 0.
 */
internal fun toScore(s: String): Float {
    val numPart = s.substringBefore('/')
    val score = numPart.toFloatOrNull() ?: return 0f
    return (score / 100f).coerceIn(0f, 1f)
}

/**
 * Body of the grid card: title with the Gold/Bitcoin tags (a tap asks for that symbol), the
 * timeframe tabs, and the readings of the effective timeframe in mini cards.
 */
@Composable
private fun InfinityAssistantGridCardContent(
    data: InfinityAssistantData,
    effectiveTf: String,
    selectedTf: String?,
    timeframes: List<String>,
    currentData: InfinityAssistantData,
    hasTechnicalSuite: Boolean,
    onTimeframeSelected: (String) -> Unit,
    onSelectedTfChange: (String?) -> Unit,
    onSelect: (String) -> Unit,
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Infinity Assistant ♾️", color = AppColors.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.weight(1f))
            // A tap asks the caller for that symbol; the tags themselves only color by the current
            // symbol.
            Box(Modifier.clickable { onSelect("XAUUSD") }) { GoldTagText(data).Content() }
            Box(Modifier.clickable { onSelect("BTCUSDT") }) { BitcoinTagText(data).Content() }
        }
        Row(
            modifier = Modifier.fillMaxWidth().background(gridCardBg, RoundedCornerShape(12.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            timeframes.forEach { tf ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .background(
                            if (tf == effectiveTf) purpleGlow.copy(alpha = 0.35f) else Color.Transparent,
                            RoundedCornerShape(12.dp)
                        )
                        .clickable {
                            // Sets the local tab, which drives effectiveTf and so the highlight,
                            // and also reports the choice to the caller.
                            onSelectedTfChange(tf)
                            onTimeframeSelected(tf)
                        }
                ) { TimeframeLabel(tf, tf == effectiveTf) }
            }
        }
        // No frame of its own: either the legacy flat data (1m) or nothing yet.
        if (data.timeframes[effectiveTf] == null) {
            // Shown whenever the tab has no stored frame, whether the flat data or the dash
            // placeholders fill the cards.
            LegacyDataNotice(hasTechnicalSuite, effectiveTf)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // All four cards read currentData, so they change together when the tab changes.
            GridMiniCard(Modifier.weight(1f)) { GridMiniCardContent(currentData) }
            GridMiniCard(Modifier.weight(1f)) { BullishDegreeRow(currentData) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GridMiniCard(Modifier.weight(1f)) { BearishDegreeRow(currentData) }
            GridMiniCard(Modifier.weight(1f)) {
                // The decision text and its score string are shown as given, without passing
                // through toScore.
                Text("القرار", color = Color.Gray, fontSize = 9.sp)
                Text(currentData.analysisDecision, color = AppColors.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Black)
                Text(currentData.decisionScore, color = purpleGlow, fontSize = 11.sp)
            }
        }
    }
}
