package com.example.technoprofit.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.remote.GoldAnalysisService

// ── coroutine: حذف ─────────────────────────────────────────────────

/**
 * Used by [GoldAnalysesAdminSection].
 *
 * Deletes [target] through [service] and shows a Snackbar with the
 * result. Always resets [deletingId] in a `finally` block.
 */
internal class DeleteGoldAnalysisAction(
    private val service: GoldAnalysisService,
    private val target: GoldAnalysisPreview,
    private val snackbarHostState: SnackbarHostState,
    private val deletingId: MutableState<String?>
) {
    /**
     * showSnackbar suspends until the Snackbar is dismissed, so invoke returns only after the
     * message has gone.
     */
    suspend operator fun invoke() {
        try {
            service.delete(target.id)
            snackbarHostState.showSnackbar("تم حذف التحليل 🗑️")
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("فشل الحذف: ${e.message}")
        } finally {
            // Runs after success, failure or cancellation, so the item never stays marked as
            // deleting.
            deletingId.value = null
        }
    }
}
