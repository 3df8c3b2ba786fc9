/*
 * Shows a centered gold message for a timeframe that has no data yet.
 */
package com.example.technoprofit.ui.components.signals

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.theme.GoldPrimary

@Composable
fun LegacyDataNotice(hasLegacyUnclassifiedData: Boolean, selectedTimeframe: String) {
    // The legacy hint appears only when the flag is set and the timeframe is exactly "1m",
    // case-sensitive. With the flag set, "5m" still gets the generic text, showing "5M".
    Text(
        text = if (hasLegacyUnclassifiedData && selectedTimeframe == "1m") {
            "البيانات الحالية وصلت دون تحديد الفريم؛ أرسل timeframe مع التنبيه لتمييزها"
        } else {
            "لا توجد بيانات واردة لفريم ${selectedTimeframe.uppercase()} بعد"
        },
        modifier = Modifier.padding(10.dp),
        color = GoldPrimary,
        fontSize = 11.sp,
        textAlign = TextAlign.Center
    )
}
