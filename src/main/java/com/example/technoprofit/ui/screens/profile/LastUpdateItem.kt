/*
 * Shows a single centered, small gray line that combines a fixed label with lastUpdate from the
 * shared state. Reading the state's value during composition means the line recomposes whenever
 * the state changes.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * الغرض الرئيسي: مكوّن بسيط يعرض نص "آخر تحديث" مع وقت التحديث المحفوظ في الحالة.
 */
internal class LastUpdateItem(
    private val uiStateDelegate: State<LocalPricesUiState>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // lastUpdate goes into a string template, so it is shown as its toString() text. If it is
        // empty, only the label prefix appears.
        Text(
            text = "آخر تحديث: ${uiStateDelegate.value.lastUpdate}",
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            color = Color.Gray,
            fontSize = 10.sp,
            textAlign = TextAlign.Center
        )
    }
}
