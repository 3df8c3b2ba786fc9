/*
 * Shows the given message in a snackbar; invoke must run in a coroutine and suspends until
 * dismissal.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.material3.SnackbarHostState

class ShowMessageSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val msg: String
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar(msg)
    }
}
