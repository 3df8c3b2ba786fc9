package com.example.technoprofit.ui.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.example.technoprofit.ui.ai.TpAiMark
import com.example.technoprofit.ui.theme.AppColors

/** The small round button that opens the AI analysis screen (MainScreenAiFabContent drags it). */
@Composable
fun AiAnalysisFab(onClick: () -> Unit) {
    FloatingActionButton(onClick = onClick, shape = CircleShape, containerColor = AppColors.primary) {
        TpAiMark(size = 30.dp)
    }
}
