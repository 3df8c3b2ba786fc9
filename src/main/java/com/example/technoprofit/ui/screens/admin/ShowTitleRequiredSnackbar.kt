/*
 * Shows a fixed validation message in the given snackbar host, suspending until it is dismissed.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState

internal suspend fun showTitleRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("يرجى إدخال العنوان والنص أولاً!")
}
