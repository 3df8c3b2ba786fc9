package com.example.technoprofit.ui.screens.ai

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.technoprofit.R
import com.example.technoprofit.ui.ai.AiThinkingSteps
import com.example.technoprofit.ui.theme.AppColors

@Composable
internal fun AiAnalysisScreenBody(
    padding: PaddingValues,
    primaryColor: Color,
    surfaceColor: Color,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    uiState: State<AiAnalysisUiState>,
    model: AiAnalysisViewModel,
    context: Context
) {
                // padding(padding) comes before verticalScroll, so the scaffold insets stay fixed
                // outside the scrolling area. The later 16dp padding sits inside it and scrolls
                // with the content.
                Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {

                    // IntrinsicSize.Min gives the row a definite height equal to its tallest
                    // child's minimum intrinsic height. This lets the settings Surface's
                    // fillMaxHeight match the left column instead of facing unbounded height
                    // inside the scroll.
                    Row(
                        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Weights 1.2 and 1.0 split the width left after the 12dp gap 6:5. For
                        // example, 342dp remaining gives about 186.5dp to this column and 155.5dp
                        // to the settings panel.
                        Column(modifier = Modifier.weight(1.2f), verticalArrangement = Arrangement.Top) {
                            // The fixed 180dp frame keeps the row height the same whether it shows
                            // the picked image or the placeholder.
                            Surface(
                                modifier = Modifier.fillMaxWidth().height(180.dp),
                                shape = RoundedCornerShape(16.dp),
                                color = Color.Black,
                                border = BorderStroke(1.dp, AppColors.onSurface.copy(0.05f))
                            ) {
                                draftPreviewContent(uiState)
                            }
                            Spacer(Modifier.height(10.dp))
                            // Tapping anywhere on this card opens the content picker. The chosen
                            // Uri, or null on cancel, goes to the callback the caller registered
                            // with the launcher.
                            Surface(
                                modifier = Modifier.fillMaxWidth().clickable { launcher.launch("image/*") },
                                shape = RoundedCornerShape(16.dp),
                                color = surfaceColor,
                                border = BorderStroke(1.5.dp, primaryColor.copy(alpha = 0.3f))
                            ) {
                                pickImageContent(primaryColor)
                            }
                        }

                        Surface(
                            modifier = Modifier.weight(1.0f).fillMaxHeight(),
                            shape = RoundedCornerShape(16.dp),
                            color = surfaceColor,
                            border = BorderStroke(1.dp, AppColors.onSurface.copy(0.05f))
                        ) {
                            AnalysisSettingsColumn(model, context, uiState, primaryColor)
                        }
                    }

                    // Diagnostics use the primary color and bold weight, while errors below use
                    // red, a heavier weight and extra padding. This keeps the two apart, and both
                    // can appear at once.
                    if (uiState.value.diagnosticMessage != null) {
                        Text(
                            text = uiState.value.diagnosticMessage!!,
                            modifier = Modifier.fillMaxWidth(),
                            color = primaryColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }

                    if (uiState.value.errorMessage != null) {
                        Text(
                            text = uiState.value.errorMessage!!,
                            modifier = Modifier.fillMaxWidth().padding(8.dp),
                            color = Color.Red,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center
                        )
                    }

                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = surfaceColor, border = BorderStroke(1.dp, primaryColor.copy(0.1f))) {
                        summaryContent(primaryColor)
                    }

                    // The steps block is composed only while isAnalyzing is true. When analysis
                    // ends it leaves composition and drops any state it remembered, so the next
                    // run starts it fresh.
                    if (uiState.value.isAnalyzing) {
                        AiThinkingSteps(
                            steps = listOf(
                                "قراءة صورة الشارت",
                                "تحديد هيكل السوق والاتجاه",
                                "البحث عن مناطق السيولة والدعم والمقاومة",
                                "حساب المخاطرة والأهداف",
                                "صياغة السيناريوهات"
                            ),
                            stepMillis = 2200L
                        )
                    }

                    // This section is always composed and gets analysisResult as it stands, null
                    // included, so the empty case is decided inside it.
                    ResultDetailedSection(uiState.value.analysisResult)
                }
}

/**
 * ContentScale.Fit keeps the whole chart visible inside the black frame, leaving black bands where
 * aspect ratios differ. With no Uri selected, a centered gray placeholder is shown.
 */
@Composable
private fun draftPreviewContent(uiState: State<AiAnalysisUiState>) {
    val uri = uiState.value.selectedImageUri
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (uri != null) AsyncImage(uri, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        else Text(stringResource(R.string.waiting_for_upload), color = Color.Gray, fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Only the icon and label are drawn here; the click is handled by the parent Surface, so the whole
 * card is the tap target.
 */
@Composable
private fun pickImageContent(primaryColor: Color) {
    Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.AddPhotoAlternate, null, Modifier.size(18.dp), tint = primaryColor)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.upload_chart), color = primaryColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Built only from four string resources and the color argument, so it changes only with
 * primaryColor or the active locale, never with uiState.
 */
@Composable
private fun summaryContent(primaryColor: Color) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.ai_analysis_title), color = primaryColor, fontSize = 14.sp, fontWeight = FontWeight.Black)
        Text(stringResource(R.string.ai_analysis_subtitle), fontSize = 12.sp)
        Text(stringResource(R.string.ai_model_desc), color = Color.Gray, fontSize = 11.sp)
        Text(stringResource(R.string.ai_supported_schools), color = Color.Gray, fontSize = 11.sp)
    }
}
