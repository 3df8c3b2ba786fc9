/*
 * Renders a market-status card driven by a SessionCalculator. When calc reports the market open,
 * the card shows an open banner and the active session names. Otherwise it shows a closed notice
 * and a large countdown taken from the same calculator. The caller passes in both the calculator
 * and the list of active session names, so this composable only reads them and keeps no state of
 * its own. A footer about device-local times follows in either case.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.ui.theme.AppColors

/**
 * The LazyItemScope receiver means this can only be called from within a lazy list item, though
 * the body itself never uses the scope.
 */
@Composable
internal fun LazyItemScope.SessionsItemContent(
    calc: SessionCalculator,
    activeSessionNames: List<String>
) {
            // A full-width card with 20dp rounded corners and a 1dp border, coloured from the
            // profile theme constants.
            Surface(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                shape    = RoundedCornerShape(20.dp),
                color    = com.example.technoprofit.ui.screens.profile.ThemeSurface,
                border   = BorderStroke(1.dp, com.example.technoprofit.ui.screens.profile.ThemeCardBorder)
            ) {
                // Children stack from the top and are centred horizontally, so the banners,
                // countdown and footer share the card's centre line.
                Column(
                    modifier            = androidx.compose.ui.Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // isMarketOpen alone selects the branch, and both branches end at the shared
                    // footer below.
                    if (calc.isMarketOpen()) {
                        Text(
                            "الأسواق مفتوحة الآن 🟢",
                            style     = MaterialTheme.typography.titleMedium.copy(
                                color      = ThemeGreen,
                                fontSize   = 16.sp,
                                fontWeight = FontWeight.Bold
                            ),
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(4.dp))
                        // The names are joined with " + ", so ["A", "B"] displays as "A + B". An
                        // empty list shows the continuous-trading text instead of an empty label.
                        Text(
                            if (activeSessionNames.isNotEmpty())
                                "الجلسة الحالية: ${activeSessionNames.joinToString(" + ")}"
                            else
                                "تداول متواصل",
                            style     = MaterialTheme.typography.bodyMedium.copy(
                                color    = AppColors.onSurface,
                                fontSize = 13.sp
                            ),
                            textAlign = TextAlign.Center
                        )
                    } else {
                        // This notice reads as a lead-in, and the countdown text rendered below
                        // completes it.
                        Text(
                            "الأسواق مغلقة حالياً 🔴 – يفتح الفوركس خلال",
                            style     = MaterialTheme.typography.bodyMedium.copy(
                                color    = ThemeTextMuted,
                                fontSize = 14.sp
                            ),
                            textAlign = TextAlign.Center
                        )
                        // The wider 8dp gap separates the small notice from the much larger 42sp
                        // countdown.
                        Spacer(Modifier.height(8.dp))
                        // This Text sets no textAlign, so only the column's horizontal centring
                        // positions the countdown line.
                        Text(
                            calc.getMarketOpenCountdown(),
                            style = MaterialTheme.typography.displayMedium.copy(
                                color      = ThemeCyan,
                                fontSize   = 42.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                    // The footer is shared by both branches and drawn in the muted colour at 70%
                    // alpha, so it stays visually secondary to the status lines above.
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "الأوقات معروضة بتوقيت جهازك تلقائياً وتُعدّل مع التوقيت الصيفي.",
                        style     = MaterialTheme.typography.labelSmall.copy(
                            color    = ThemeTextMuted.copy(alpha = 0.7f),
                            fontSize = 11.sp
                        ),
                        textAlign = TextAlign.Center
                    )
                }
            }

}
