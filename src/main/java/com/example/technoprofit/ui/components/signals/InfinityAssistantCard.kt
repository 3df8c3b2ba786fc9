/*
 * Renders a read-only card for one symbol's assistant analysis: a header, four rows of metric
 * tiles, a buy/sell liquidity panel and an advice panel. Every field of InfinityAssistantData is
 * shown as text exactly as given. A few fields are parsed with toNumber or toScore into 0..1
 * fractions that drive thin progress bars, and statusColor picks green or red accents from
 * keywords in the text. AssistantMetric and LiquidityMetric are the shared tile layouts that the
 * main composable fills in. No state is kept, so the card is a pure function of the data and the
 * current theme.
 */
package com.example.technoprofit.ui.components.signals

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.SouthEast
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.data.model.InfinityAssistantData
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.MarketBlue
import com.example.technoprofit.ui.theme.PurplePrimary
import com.example.technoprofit.ui.theme.SuccessGreen

/**
 * Builds the card top to bottom in a fixed order. All parsing happens once at the top, and the
 * resulting scores are passed only to the tiles that draw bars.
 */
@Composable
fun InfinityAssistantCard(
    data: InfinityAssistantData,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    val borderColor = PurplePrimary.copy(alpha = 0.55f)
    // toScore already clamps to 0..1. For example, "72%" becomes 0.72, "130" becomes 1.0, and text
    // with no digits becomes null, which hides that tile's bar.
    val bullishScore = data.bullishDegree.toScore()
    val bearishScore = data.bearishDegree.toScore()
    // Unlike toScore, this divides by 100 without clamping. "RSI 67.5" gives 0.675, and "120"
    // would give 1.2. AssistantMetric clamps the value when it draws the bar.
    val rsiScore = data.rsiValue.toNumber()?.div(100f)
    val chopScore = data.choppinessIndex.toNumber()?.div(100f)

    // The outer card spans the full width and uses a translucent purple border at 55% alpha.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = colors.surface,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // SpaceBetween pushes the symbol and subtitle column to the start edge and the
            // circular badge to the end edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        text = data.symbol,
                        color = colors.onSurface,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Black,
                    )
                    Text(
                        text = "مساعد إنفنتي · تحليل لحظي",
                        color = colors.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                }
                Surface(
                    shape = CircleShape,
                    color = PurplePrimary.copy(alpha = 0.16f),
                ) {
                    Icon(
                        imageVector = Icons.Default.Bolt,
                        contentDescription = "مساعد إنفنتي",
                        tint = PurplePrimary,
                        modifier = Modifier
                            .padding(7.dp)
                            .size(20.dp),
                    )
                }
            }

            // Each tile gets weight(1f), so the three tiles share the row width equally after the
            // 8dp gaps. The rows below follow the same rule. Top alignment keeps tiles of
            // different heights lined up at their tops.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                AssistantMetric(
                    title = "الزخم RSI",
                    value = data.rsiValue,
                    icon = Icons.Default.ShowChart,
                    accent = GoldPrimary,
                    score = rsiScore,
                    modifier = Modifier.weight(1f),
                )
                AssistantMetric(
                    title = "الميل الصاعد",
                    value = data.bullishDegree,
                    icon = Icons.Default.NorthEast,
                    accent = SuccessGreen,
                    score = bullishScore,
                    modifier = Modifier.weight(1f),
                )
                AssistantMetric(
                    title = "الميل الهابط",
                    value = data.bearishDegree,
                    icon = Icons.Default.SouthEast,
                    accent = DangerRed,
                    score = bearishScore,
                    modifier = Modifier.weight(1f),
                )
            }

            // None of these tiles pass a score, so this row draws no progress bars. The VWAP
            // accent turns green or red only when vwapRelation contains a keyword, and otherwise
            // stays onSurface.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                AssistantMetric(
                    title = "VWAP",
                    value = data.vwapRelation,
                    icon = Icons.Default.Timeline,
                    accent = statusColor(data.vwapRelation, colors.onSurface),
                    modifier = Modifier.weight(1f),
                )
                AssistantMetric(
                    title = "حجم التداول",
                    value = data.volumeState,
                    icon = Icons.Default.Waves,
                    accent = GoldPrimary,
                    modifier = Modifier.weight(1f),
                )
                AssistantMetric(
                    title = "المسافة للسيولة",
                    value = data.upperLiquidityDist,
                    icon = Icons.Default.Bolt,
                    accent = MarketBlue,
                    modifier = Modifier.weight(1f),
                )
            }

            // Pairs the lower level, shown in green with liquidityProximity, against the upper
            // level, shown in red with upperLiquidityStatus. Each half takes equal width through
            // weight(1f).
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = colors.surfaceVariant.copy(alpha = 0.55f),
                border = BorderStroke(1.dp, PurplePrimary.copy(alpha = 0.35f)),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    LiquidityMetric(
                        label = "هدف الشراء",
                        value = data.lowerLiquidityLevel,
                        status = data.liquidityProximity,
                        accent = SuccessGreen,
                        icon = Icons.Default.SouthEast,
                        modifier = Modifier.weight(1f),
                    )
                    LiquidityMetric(
                        label = "منطقة البيع",
                        value = data.upperLiquidityLevel,
                        status = data.upperLiquidityStatus,
                        accent = DangerRed,
                        icon = Icons.Default.NorthEast,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The momentum accent is chosen from momentumState's keywords, with purple as the
                // fallback. Its status line shows choppinessState, the same text as the tile
                // beside it.
                AssistantMetric(
                    title = "حركة الاتجاه",
                    value = data.momentumState,
                    icon = Icons.Default.NorthEast,
                    accent = statusColor(data.momentumState, PurplePrimary),
                    status = data.choppinessState,
                    modifier = Modifier.weight(1f),
                )
                // Only this tile in the row gets a bar, driven by chopScore. For example, "61.8"
                // fills 61.8% of the bar.
                AssistantMetric(
                    title = "Choppiness · حالة السوق",
                    value = data.choppinessIndex,
                    icon = Icons.Default.Timeline,
                    accent = PurplePrimary,
                    score = chopScore,
                    status = data.choppinessState,
                    modifier = Modifier.weight(1f),
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The decision text picks the accent through statusColor, falling back to gold.
                // decisionScore is shown only as a status line and is never parsed into a bar.
                AssistantMetric(
                    title = "القرار التحليلي",
                    value = data.analysisDecision,
                    icon = Icons.Default.Analytics,
                    accent = statusColor(data.analysisDecision, GoldPrimary),
                    status = data.decisionScore,
                    modifier = Modifier.weight(1f),
                )
                AssistantMetric(
                    title = "تقييم الشمعة والحجم",
                    value = data.candleRating,
                    icon = Icons.Default.Lightbulb,
                    accent = GoldPrimary,
                    status = data.volumeState,
                    modifier = Modifier.weight(1f),
                )
            }

            // The advice panel shows liquidityAction with no line limit, so long advice wraps and
            // makes the card taller.
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = PurplePrimary.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, PurplePrimary.copy(alpha = 0.42f)),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Lightbulb,
                            contentDescription = "نصيحة إنفنتي",
                            tint = PurplePrimary,
                            modifier = Modifier.size(18.dp),
                        )
                        Text(
                            text = "نصيحة إنفنتي الذكية",
                            color = PurplePrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                    Text(
                        text = data.liquidityAction,
                        color = colors.onSurface,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 19.sp,
                    )
                }
            }
        }
    }
}

/**
 * A tile with an icon and title row, a one-line value, an optional status of up to two lines, and
 * an optional progress bar. Which optional parts appear depends only on whether status is blank
 * and whether score is null.
 */
@Composable
private fun AssistantMetric(
    title: String,
    value: String,
    icon: ImageVector,
    accent: Color,
    modifier: Modifier = Modifier,
    score: Float? = null,
    status: String? = null,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.28f)),
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = title,
                    tint = accent,
                    modifier = Modifier.size(16.dp),
                )
                // The title and the value are each cut to one line with an ellipsis. Narrow
                // one-third-width tiles therefore keep the same height for these parts regardless
                // of text length.
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(5.dp))
            Text(
                text = value,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Both null and blank text, such as "" or "  ", skip the status line, so tiles in one
            // row can differ in height. The check also smart-casts status to String inside the
            // block.
            if (!status.isNullOrBlank()) {
                Text(
                    text = status,
                    color = accent,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 13.sp,
                )
            }
            // score is a non-null Float inside this block. coerceIn keeps the bar within range: an
            // unclamped RSI score of 1.2 draws a full bar, and a negative value draws an empty
            // one.
            if (score != null) {
                Spacer(Modifier.height(5.dp))
                // The progress lambda form is read when the bar draws. The clip rounds the ends of
                // the 3dp-high bar.
                LinearProgressIndicator(
                    progress = { score.coerceIn(0f, 1f) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp)),
                    color = accent,
                    trackColor = accent.copy(alpha = 0.18f),
                )
            }
        }
    }
}

/**
 * A centered tile for one liquidity level. The value and the status both use the accent color.
 * Neither has a line limit, so long text wraps and makes the whole liquidity panel taller.
 */
@Composable
private fun LiquidityMetric(
    label: String,
    value: String,
    status: String,
    accent: Color,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.45f)),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The icon has no content description, so accessibility services announce only the
                // label text next to it.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = accent,
                    modifier = Modifier.size(18.dp),
                )
                // In a Row, this square spacer works as a 5dp horizontal gap between the icon and
                // the label.
                Spacer(Modifier.size(5.dp))
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                )
            }
            // fillMaxWidth together with TextAlign.Center keeps wrapped lines centered under the
            // label row.
            Text(
                text = value,
                color = accent,
                fontSize = 15.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            // Unlike the status in AssistantMetric, this status is always laid out. An empty
            // string still adds a line of spacing through the column's 5dp gaps.
            Text(
                text = status,
                color = accent,
                fontSize = 9.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// First signed decimal number found in the text, or null if there is none.
private fun String.toNumber(): Float? = Regex("-?\\d+(?:\\.\\d+)?")
    .find(this)
    ?.value
    ?.toFloatOrNull()

// Percentage text mapped to a 0..1 fraction.
private fun String.toScore(): Float? = toNumber()?.div(100f)?.coerceIn(0f, 1f)

// Bearish keywords win over bullish ones; anything else keeps the fallback color.
private fun statusColor(value: String, fallback: Color): Color {
    // Lowercasing lets "SELL" or "Bearish" match the Latin keywords. The Arabic keywords have no
    // letter case and are unaffected.
    val normalized = value.lowercase()
    return when {
        // Matching uses substrings, so "bearish" matches "bear". Because this branch runs first,
        // text containing both "buy" and "sell" turns red.
        listOf("هابط", "بيع", "bear", "sell", "أقل").any { normalized.contains(it) } -> DangerRed
        // For example, "Strong Buy" lowercases to "strong buy", which contains "buy" and gives
        // SuccessGreen. An empty string matches no keyword and returns the fallback.
        listOf("صاعد", "شراء", "bull", "buy", "فوق").any { normalized.contains(it) } -> SuccessGreen
        else -> fallback
    }
}
