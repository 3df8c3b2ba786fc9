/*
 * Adds a full-width heading item for the gold price section, colored by the caller-supplied
 * onBackgroundColor.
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

internal fun LazyListScope.GoldTitle(
    onBackgroundColor: Color
) {
    item {
        // Fixed Arabic heading text, aligned to the end edge with the same 18.sp black weight as
        // the foreign currency heading.
        Text(
            text = "أسعار الذهب (بناءً على الأونصة العالمية)",
            modifier = Modifier.fillMaxWidth(),
            color = onBackgroundColor, fontSize = 18.sp,
            fontWeight = FontWeight.Black, textAlign = TextAlign.End
        )
    }
}
