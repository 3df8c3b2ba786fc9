/*
 * Shows a fixed minimum-transfer snackbar; invoke suspends until the snackbar is dismissed.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.material3.SnackbarHostState

class MinimumTransferSnackbar(
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        // A $ before a digit is not a template, so $50.00 prints literally.
        snackbarHostState.showSnackbar("الحد الأدنى للتحويل هو $50.00")
    }
}
