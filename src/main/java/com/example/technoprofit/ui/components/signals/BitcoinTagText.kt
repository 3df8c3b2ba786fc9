/*
 * Renders the small Bitcoin label for the assistant card, bright or gray depending on the held
 * data's symbol. Its rule is the exact inverse of the gold label's, so exactly one of the pair is
 * bright.
 */
package com.example.technoprofit.ui.components.signals

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.data.model.InfinityAssistantData
import com.example.technoprofit.ui.theme.AppColors

class BitcoinTagText(private val data: InfinityAssistantData) {

    @Composable
    fun Content() {
        // البيتكوين يُبرز فقط عند البحث عنه
        val showBtc = data.symbol.contains("BTC", ignoreCase = true)
        
        Text(
            text = "⚡ البيتكوين",
            color = if (showBtc) AppColors.onSurface else Color.Gray,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp)
        )
    }
}
