/*
 * Renders a rounded card inside a lazy list: a header row of three gray labels, then one
 * CurrencyRowItem per entry of otherRates, in list order. The card has no data of its own and
 * reads everything from the shared uiStateDelegate when it composes, so any new state value causes
 * it to recompose. Because invoke is an extension on LazyItemScope, callers must invoke it from
 * inside a lazy list item block.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * الغرض الرئيسي: مكوّن يحتوي على رأس الجدول وأعمدته، وقائمة العملات الأخرى.
 * رأس الجدول (أعمدة الشرح: "التغير" "السعر" "العملة") يليه صف CurrencyRowItem لكل عملة.
 */
internal class CurrencyRatesItem(
    private val uiStateDelegate: State<LocalPricesUiState>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Modifier order matters here: clip runs before background so the fill takes the rounded
        // shape, and padding comes last so it insets the content inside the colored area.
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface).padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The weights split the row width in proportion to a total of 3.3, so the last
                // column gets 1.5/3.3, about 45%.
                Text(text = "التغير", modifier = Modifier.weight(0.8f), color = Color.Gray, fontSize = 12.sp)
                Text(text = "السعر", modifier = Modifier.weight(1.0f), color = Color.Gray, fontSize = 12.sp)
                Text(text = "العملة", modifier = Modifier.weight(1.5f), color = Color.Gray, fontSize = 12.sp, textAlign = TextAlign.End)
            }
            // If otherRates is empty, only the header row is shown. The arguments are passed by
            // position, so their order must match CurrencyRowItem's parameters.
            uiStateDelegate.value.otherRates.forEach { rate ->
                CurrencyRowItem(rate.nameAr, rate.flag, rate.sell, rate.change, rate.isPositive)
            }
        }
    }
}
