/*
 * Builds the settings panel of the AI analysis screen. Four dropdowns show the current selections
 * from uiState and pass the user's picks back through the view model's update methods, and a
 * button at the bottom starts the analysis. The view model owns the selections and the busy flag,
 * and this composable only reads them, so reading uiState.value here makes the panel recompose
 * whenever that state changes. The button works only once an image is chosen and no analysis is
 * running, and it shows a spinner while one runs.
 */
package com.example.technoprofit.ui.screens.ai

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AutoGraph
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R

/**
 * context is passed straight to startAnalysis and is not otherwise used here, so the caller
 * decides which Context the analysis receives.
 */
@Composable
fun AnalysisSettingsColumn(
    viewModel: AiAnalysisViewModel,
    context: Context,
    uiState: State<AiAnalysisUiState>,
    primaryColor: Color
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.analysis_settings),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black
        )

        // Each dropdown pairs a current value from uiState with an option list and a method
        // reference on the view model, so a selection only changes the screen after the view model
        // updates uiState.
        AnalysisDropdownItem(
            label = stringResource(R.string.asset_label),
            value = uiState.value.selectedSymbol,
            icon = Icons.Default.AccountBalance,
            options = viewModel.symbolOptions,
            onSelect = viewModel::updateSymbol
        )

        AnalysisDropdownItem(
            label = stringResource(R.string.timeframe_label),
            value = uiState.value.selectedTimeframe,
            icon = Icons.Default.Schedule,
            options = viewModel.timeframeOptions,
            onSelect = viewModel::updateTimeframe
        )

        AnalysisDropdownItem(
            label = stringResource(R.string.analysis_type_label),
            value = uiState.value.selectedAnalysisType,
            icon = Icons.Default.AutoGraph,
            options = viewModel.typeOptions,
            onSelect = viewModel::updateAnalysisType
        )

        AnalysisDropdownItem(
            label = stringResource(R.string.analysis_school_label),
            value = uiState.value.selectedSchool,
            icon = Icons.Default.Hub,
            options = viewModel.schoolOptions,
            onSelect = viewModel::updateSchool
        )

        // The weighted spacer takes whatever height is left after the title and dropdowns, which
        // pushes the button to the bottom when the parent gives the column a bounded height.
        Spacer(Modifier.weight(1f))

        // The button is enabled only while isAnalyzing is false and selectedImageUri is not null.
        // For example, with no image picked, or with an analysis in progress, taps do nothing, so
        // startAnalysis is not started twice from here.
        Button(
            onClick = { viewModel.startAnalysis(context) },
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp),
            enabled = !uiState.value.isAnalyzing && uiState.value.selectedImageUri != null,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
            contentPadding = PaddingValues(0.dp)
        ) {
            // The container colour is transparent and the content padding is zero so that this
            // gradient box covers the whole button surface. The gradient runs from primaryColor to
            // the same colour at 70% alpha.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            listOf(primaryColor, primaryColor.copy(alpha = 0.7f))
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The same isAnalyzing flag that disables the button also swaps its label for a
                // small spinner, so the busy look and the disabled state always change together.
                if (uiState.value.isAnalyzing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = stringResource(R.string.start_analysis),
                        color = MaterialTheme.colorScheme.onPrimary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }
    }
}
