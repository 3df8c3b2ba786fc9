/*
 * Returns a suspend block, meant to be launched in a coroutine scope, that shows a fixed snackbar
 * message on the given host.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal fun AddEconomicEventMissingFieldsSnack(
    snackbarHostState: SnackbarHostState
): suspend CoroutineScope.() -> Unit {
    return {
        snackbarHostState.showSnackbar(message = "يرجى ملء الحقول الأساسية")
    }
}
