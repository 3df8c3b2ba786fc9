/*
 * Adds a single full-width heading item for the live foreign currency section, styled like the
 * gold heading at 18.sp.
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

internal fun LazyListScope.ForeignWorkTitle(
    onBackgroundColor: Color
) {
    item {
        // fillMaxWidth together with TextAlign.End puts the text against the end edge; the color
        // comes only from the caller, not from the theme.
        Text(
            text = "العملات الأجنبية (بث حي)",
            modifier = Modifier.fillMaxWidth(),
            color = onBackgroundColor, fontSize = 18.sp,
            fontWeight = FontWeight.Black, textAlign = TextAlign.End
        )
    }
}
