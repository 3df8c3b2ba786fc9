/*
 * Back navigation icon button that passes its click straight to the supplied onBack callback.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** navigationIcon TopAppBar — кнопка назад. */
internal class TopBarBackButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = {  })
    }
}
