/*
 * Renders the small gold label for the assistant card. It is highlighted in the surface text color
 * exactly when the Bitcoin label is not, because both test the same symbol with opposite results.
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

class GoldTagText(private val data: InfinityAssistantData) {

    @Composable
    fun Content() {
        // الذهب يُبرز فقط عند عدم البحث عن بيتكوين
        val showGold = !data.symbol.contains("BTC", ignoreCase = true)
        
        Text(
            text = "🪙 الذهب",
            color = if (showGold) AppColors.onSurface else Color.Gray,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp)
        )
    }
}
