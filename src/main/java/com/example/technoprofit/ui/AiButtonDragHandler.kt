/*
 * Turns drag gestures into updates of a shared button offset, consuming each pointer change and
 * clamping every new position.
 */
package com.example.technoprofit.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.AiButtonDragHandler(
    isRtl: Boolean,
    screenWidth: Float,
    fabSize: Float,
    screenHeight: Float,
    aiPos: MutableState<Offset>
) {
    detectDragGestures { change, dragAmount ->
        change.consume()
        // Horizontal drag is mirrored in right-to-left layouts
        val adjustedX = if (isRtl) -dragAmount.x else dragAmount.x
        val newX = aiPos.value.x + adjustedX
        val newY = aiPos.value.y + dragAmount.y
        // X stays within 0..screenWidth - fabSize, and Y stays within -(screenHeight -
        // 2*fabSize)..0; for example, with height 800 and fab 56, Y ranges over -688..0, so the
        // button only moves upward from its start.
        aiPos.value = Offset(
            newX.coerceIn(0f, screenWidth - fabSize),
            newY.coerceIn(-(screenHeight - fabSize * 2), 0f)
        )
    }
}
