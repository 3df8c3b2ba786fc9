/*
 * Draws a technical-analysis table from a list of GoldTechnicalRow values: one tinted header row,
 * then either an empty-state message or one body row per list item. Header and body cells use the
 * same weight per column (1.35, 1.15, 1, 1.15, 0.7), so each body cell lines up under its header.
 * TechnicalTableHeader gives the header text its style. TechnicalActionCell picks a text color
 * from the words in each reading.
 */
package com.example.technoprofit.ui.components.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.ui.screens.home.GoldTechnicalRow
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.SuccessGreen

/**
 * Colors come from both the passed primaryColor and ColorScheme and the fixed theme colors
 * GoldPrimary, SuccessGreen and DangerRed, so only part of the table follows the caller's palette.
 */
@Composable
fun GoldTechnicalSummaryContent(
    summaryList: List<GoldTechnicalRow>,
    primaryColor: Color,
    colors: ColorScheme
) {
    Column(
        modifier = Modifier.padding(5.dp)
    ) {

        // The header background is primaryColor at 16% alpha, and the dividers below use 12%, so
        // both stay light whatever primary color is passed.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(primaryColor.copy(alpha = 0.16f), RoundedCornerShape(10.dp))
                .padding(horizontal = 3.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weights add up to 5.35, so this first column takes 1.35 / 5.35, about 25% of the
            // row width, and the timeframe column takes 0.7 / 5.35, about 13%. If you change a
            // weight here, change the same weight in the body row.
            TechnicalTableHeader(
                title = "ثقة | تقلب",
                modifier = Modifier.weight(1.35f)
            )

            TechnicalTableHeader(
                title = "المتوسطات",
                modifier = Modifier.weight(1.15f)
            )

            TechnicalTableHeader(
                title = "الملخص",
                modifier = Modifier.weight(1f)
            )

            TechnicalTableHeader(
                title = "المذبذبات",
                modifier = Modifier.weight(1.15f)
            )

            TechnicalTableHeader(
                title = "الفريم",
                modifier = Modifier.weight(0.7f)
            )
        }

        // On an empty list the header is still drawn above this message, so the column labels stay
        // visible.
        if (summaryList.isEmpty()) {
            Text(
                text = "لا توجد بيانات تحليل فني حالياً",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 22.dp),
                color = colors.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        } else {
            // The index is used only to decide whether a divider follows the row.
            summaryList.forEachIndexed { index, row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 3.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1.35f),
                        verticalArrangement = Arrangement.spacedBy(1.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Confidence and volatility share one cell with a middle dot between them.
                        // Up to two lines are shown, and longer text ends in an ellipsis.
                        Text(
                            text = "${row.confidence} · ${row.volatility}",
                            color = GoldPrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }

                    // Moving averages, summary and oscillators all go through TechnicalActionCell,
                    // so each one is colored by the words in its own text.
                    TechnicalActionCell(
                        text = row.movingAverages,
                        modifier = Modifier.weight(1.15f)
                    )

                    TechnicalActionCell(
                        text = row.summary,
                        modifier = Modifier.weight(1f)
                    )

                    TechnicalActionCell(
                        text = row.oscillators,
                        modifier = Modifier.weight(1.15f)
                    )

                    // uppercase() makes a value such as "1h" show as "1H". Here the alignment
                    // comes only from the 0.7 weight.
                    Text(
                        text = row.timeframe.uppercase(),
                        modifier = Modifier.weight(0.7f),
                        color = colors.onSurface,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center
                    )
                }

                // With three rows, lastIndex is 2, so dividers follow rows 0 and 1 and none
                // follows the last row. A single row gets no divider.
                if (index < summaryList.lastIndex) {
                    HorizontalDivider(
                        color = primaryColor.copy(alpha = 0.12f)
                    )
                }
            }
        }
    }
}

/**
 * Header labels are held to one line and end in an ellipsis, so a narrow column cannot make the
 * header taller.
 */
@Composable
private fun TechnicalTableHeader(title: String, modifier: Modifier) {
    Text(
        text = title,
        modifier = modifier,
        color = GoldPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

/** A Buy/Sell reading, green for buy and red for sell, gray otherwise. */
@Composable
private fun TechnicalActionCell(text: String, modifier: Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = when {
            // "buy" is checked first, so a text that contains both "buy" and "sell" turns green.
            // Any text with neither word, such as "Neutral", falls through to gray.
            text.contains("buy", ignoreCase = true) -> SuccessGreen
            text.contains("sell", ignoreCase = true) -> DangerRed
            else -> Color.Gray
        },
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 2
    )
}
