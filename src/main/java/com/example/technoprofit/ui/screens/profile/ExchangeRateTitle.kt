/*
 * Adds a single full-width heading item to a lazy list, colored by the caller-supplied
 * onBackgroundColor and aligned to the end edge of the row.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

internal fun LazyListScope.ExchangeRateTitle(
    onBackgroundColor: Color
) {
    item {
        // Fixed Arabic heading text; at 20.sp it is larger than the 18.sp headings for the gold
        // and foreign currency sections.
        Text(
            text = "أسعار الصرف في سوريا",
            modifier = Modifier.fillMaxWidth(),
            color = onBackgroundColor, fontSize = 20.sp,
            fontWeight = FontWeight.Black, textAlign = TextAlign.End
        )
    }
}
