/*
 * Renders an entry's type as small bold text, coloured green for BUY and red for any other value.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Inline-текст типа операции (BUY → зелёный, иначе красный). */
internal class JournalEntryTypeText(private val entry: JournalEntry) {
    @Composable
    operator fun invoke() {
        val type = entry.type
        // The comparison is exact and case-sensitive, so "buy" or "Buy" also gets ThemeRed.
        val tint = if (entry.type == "BUY") ThemeGreen else ThemeRed
        Text(text = type, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), fontSize = 10.sp, fontWeight = FontWeight.Bold, color = tint)
    }
}
