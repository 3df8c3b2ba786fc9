package com.example.technoprofit.ui.ai

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.example.technoprofit.ui.theme.AppColors

/** الهوية البصرية لمساعد TP AI.
 *  تأتي ألوان البراند من AppColors. */
object TpAiBrand {
    const val NAME = "TP AI"

    /** ألوان AppColors.gradient. */
    val gradient: List<Color>
        get() = AppColors.gradient

    /**
     * Getter builds a new brush on every read, always following AppColors.gradient.
     */
    val brush: Brush
        get() = Brush.linearGradient(gradient)
}
