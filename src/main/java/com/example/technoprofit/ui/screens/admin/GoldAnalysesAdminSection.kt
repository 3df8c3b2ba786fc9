/*
 * Renders a collapsible admin card that observes gold analysis previews from GoldAnalysisService
 * and offers a confirmed permanent delete for each one. The collected list drives both the header
 * count and the expanded body. pendingDelete opens the confirmation dialog. Confirming clears it,
 * stores the target id in deletingId, and launches DeleteGoldAnalysisAction in the composition's
 * coroutine scope. AnalysisPreviewCard receives both state holders, so each row shares the same
 * dialog and in-progress state.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.remote.GoldAnalysisService
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.DangerRed
import kotlinx.coroutines.launch

/**
 * Admin panel section listing the published gold analyses, each with a permanent-delete action.
 */
@Composable
fun GoldAnalysesAdminSection(snackbarHostState: SnackbarHostState) {
    // remember keeps one service instance across recompositions; without it every recomposition
    // would build a new service and start a new observation.
    val goldAnalysisService = remember { GoldAnalysisService() }
    val scope = rememberCoroutineScope()
    // The flow from observePreviews(50) is created inside remember so recomposition does not
    // restart collection. The initial null means nothing has arrived yet, which the body keeps
    // distinct from an empty list.
    val analyses by remember { goldAnalysisService.observePreviews(50) }
        .collectAsState(initial = null)
    // Starts collapsed, so the list body is composed only after the admin taps the toggle.
    val expanded = remember { mutableStateOf(false) }

    // Analysis the admin asked to delete; drives the confirmation dialog.
    val pendingDelete = remember { mutableStateOf<GoldAnalysisPreview?>(null) }
    // Holds the id of the analysis whose deletion was confirmed. It is set before the coroutine
    // starts and is handed to both the delete action and every row.
    val deletingId = remember { mutableStateOf<String?>(null) }

    if (pendingDelete.value != null) {
        // Copying into a local gives a non-null value that the button lambdas keep, even after
        // pendingDelete is reset to null inside the confirm click.
        val target = pendingDelete.value!!
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDelete.value = null
                        deletingId.value = target.id
                        scope.launch {
                            // The value returned by DeleteGoldAnalysisAction(...) is itself called
                            // with (). This runs in rememberCoroutineScope, so leaving the
                            // composition cancels the work.
                            DeleteGoldAnalysisAction(goldAnalysisService, target, snackbarHostState, deletingId)()
                        }
                    }
                ) { Text("حذف نهائي", color = DangerRed, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete.value = null }) { Text("إلغاء") }
            },
            title = { Text("حذف تحليل الذهب") },
            text = {
                Text(
                    "سيتم حذف \"${target.title}\" نهائياً من التطبيق لجميع المستخدمين، ولا يمكن استرجاعه.",
                )
            },
        )
    }

    val gold = GoldPrimary
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = gold.copy(alpha = 0.06f)),
        border = BorderStroke(1.dp, gold.copy(alpha = 0.3f)),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While the first emission is pending, analyses is null and the count shows 0. For
                // example, loading three previews changes the header from (0) to (3).
                Text(
                    text = "إدارة تحليلات الذهب المنشورة (${analyses?.size ?: 0})",
                    color = AppColors.onSurface,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // Flips expanded and swaps the icon between ExpandMore and ExpandLess.
                IconButton(onClick = { expanded.value = !expanded.value }) {
                    Icon(
                        if (expanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = "إظهار / إخفاء التحليلات المنشورة",
                        tint = gold,
                    )
                }
            }
            if (expanded.value) {
                // The delegated state is copied to a local so the null and empty checks below can
                // smart-cast it.
                val current = analyses
                if (current == null) {
                    // Shown only before the flow's first emission, when current is null.
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = gold,
                    )
                } else if (current.isEmpty()) {
                    // The flow has emitted, but with zero previews.
                    Text(
                        "لا توجد تحليلات منشورة",
                        color = Color.Gray,
                        fontSize = 13.sp,
                    )
                } else {
                    // Stacks one Surface per preview with 8dp gaps, keeping the order in which the
                    // flow delivered them.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        current.forEach { analysis ->
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = MaterialTheme.colorScheme.surface,
                            ) {
                                // Each row receives the shared state holders rather than
                                // callbacks, so it reads and writes the same deletingId and
                                // pendingDelete that this section uses.
                                AnalysisPreviewCard(
                                    analysis = analysis,
                                    deletingId = deletingId,
                                    pendingDelete = pendingDelete,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
