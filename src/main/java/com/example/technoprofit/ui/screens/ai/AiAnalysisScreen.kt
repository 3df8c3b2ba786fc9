/*
 * Builds the AI chart-analysis screen: a top app bar over a body that receives the view model's
 * state, an image-picker launcher, the context and the theme colors. An image picked through the
 * system content picker goes to the view model through selectImage. ResultDetailedSection renders
 * an AiAnalysisResult as four circular gauges, a five-tab detail panel and an explanation list,
 * and it falls back to placeholders or a waiting message when the result is null. The only state
 * held here is each dropdown's open flag and the section's selected tab, both kept with remember.
 */
package com.example.technoprofit.ui.screens.ai

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AdsClick
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.R
import com.example.technoprofit.ui.ai.AiConfidenceMeter
import com.example.technoprofit.ui.ai.AiDisclaimer
import com.example.technoprofit.ui.ai.AiWhySection
import com.example.technoprofit.ui.ai.StreamingText
import com.example.technoprofit.ui.ai.TpAiBadge
import com.example.technoprofit.ui.ai.TpAiMark
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.NeonGreen
import com.example.technoprofit.ui.theme.VibrantRed

/**
 * Entry composable. The view model defaults to the one viewModel() scopes to the current
 * ViewModelStoreOwner, so callers normally pass only onBack. Theme colors are read once here and
 * handed down so the children share them.
 */
@Composable
fun AiAnalysisScreen(
    viewModel: AiAnalysisViewModel = viewModel(),
    onBack: () -> Unit
) {
    // Kept as a State object rather than a delegated value, so the body receives the State itself
    // and the top bar reads .value only inside its actions lambda.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val primaryColor = MaterialTheme.colorScheme.primary
    val backgroundColor = MaterialTheme.colorScheme.background
    val surfaceColor = MaterialTheme.colorScheme.surface

    // GetContent opens the system picker for content of any type. The launcher is remembered
    // across recompositions and is registered during composition, before the body can launch it.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            viewModel.selectImage(uri)
        }
    }

    // containerColor matches the top bar so the bar and the content share one background.
    // paddingValues carries the bar's height, and the body must apply it to avoid drawing under
    // the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AiAnalysisTitle() },
                navigationIcon = { AiAnalysisBackNavigationIcon(onBack) },
                actions = { AiAnalysisTopBarActions(primaryColor, uiState.value) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = backgroundColor,
                    titleContentColor = MaterialTheme.colorScheme.onBackground
                )
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        AiAnalysisScreenBody(paddingValues, primaryColor, surfaceColor, launcher, uiState, viewModel, context)
    }
}

@Composable
private fun AiAnalysisTitle() {
    // The title is the localized app name with a literal " AI" suffix, the same text the "analysed
    // by" footer of ResultDetailedSection shows.
    Text(
        text = stringResource(R.string.app_name) + " AI",
        fontSize = 16.sp,
        fontWeight = FontWeight.Black
    )
}

@Composable
private fun AiAnalysisBackNavigationIcon(onBack: () -> Unit) {
    // A tap invokes onBack directly, and no other navigation happens in this screen.
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color.Gray)
    }
}

@Composable
private fun AiAnalysisTopBarActions(primaryColor: Color, uiState: AiAnalysisUiState) {
    Row {
        IconButton(onClick = {}) {
            Icon(Icons.Default.Widgets, null, tint = Color.Gray)
        }
        IconButton(onClick = {}) {
            Icon(Icons.Default.Notifications, null, tint = Color.Gray)
        }
        IconButton(onClick = {}) {
            // A 32dp circle filled with the primary color at 5% alpha, with the "TP" text centered
            // in full primary color.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(primaryColor.copy(alpha = 0.05f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "TP",
                    color = primaryColor,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}

/**
 * Labelled selector that shows the value the caller gives it, opens a menu of options on a tap
 * anywhere in the column, and reports picks through onSelect. It holds only its open or closed
 * flag, so the shown value changes only when the caller passes a new one after onSelect.
 */
@Composable
fun AnalysisDropdownItem(
    label: String,
    value: String,
    icon: ImageVector,
    options: List<String>,
    onSelect: (String) -> Unit
) {
    // Remembered per call site, so each dropdown opens and closes on its own and the flag survives
    // recomposition.
    var expanded by remember { mutableStateOf(false) }
    val primaryColor = MaterialTheme.colorScheme.primary

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expanded = true }
    ) {
        Text(
            text = label,
            color = Color.Gray,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, null, modifier = Modifier.size(16.dp), tint = primaryColor)
            Spacer(Modifier.width(6.dp))
            // weight(1f) gives the value the space left after the leading icon and the trailing
            // arrow, which keeps the arrow pinned to the end.
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 11.sp,
                fontWeight = FontWeight.Black
            )
            Icon(Icons.Default.KeyboardArrowDown, null, modifier = Modifier.size(14.dp), tint = Color.Gray)
        }

        // The menu anchors to the enclosing Column. onDismissRequest fires on an outside tap or
        // back press and resets the flag.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, AppColors.onSurface.copy(alpha = 0.05f))
        ) {
            // onSelect runs before the menu collapses, so the caller sees the choice within the
            // same click. An empty options list opens a menu with no items.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { AnalysisDropdownItemText(option) },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

@Composable
private fun AnalysisDropdownItemText(option: String) {
    Text(
        text = option,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        color = Color.Gray
    )
}

/**
 * Renders the result area. A null result means no analysis yet: the gauges and panel then show
 * placeholders instead of hiding, while the badge with the confidence meter and the explanation
 * with the disclaimer appear only when a result exists.
 */
@Composable
fun ResultDetailedSection(result: AiAnalysisResult?) {
    val primaryColor = MaterialTheme.colorScheme.primary
    val surfaceColor = MaterialTheme.colorScheme.surface

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.analysis_result_title),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.End
        )
        Spacer(Modifier.height(16.dp))

        if (result != null) {
            // Timestamp is taken once per result
            val timestamp = remember(result) { System.currentTimeMillis() }
            TpAiBadge(timestamp, result.tradeQuality)
            Spacer(Modifier.height(12.dp))
            AiConfidenceMeter(result.tradeQuality)
            Spacer(Modifier.height(16.dp))
        }

        // Four gauges of equal width through weight(1f). Their rings use fixed fills, full with a
        // result and 0 without one, except opportunity at 0.8 and trend strength, which scales
        // with its percent.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Last update shows the localized "today" text once any result exists and does not
            // read any field of the result.
            ResultGaugeItem(
                label = stringResource(R.string.last_update_label),
                value = if (result == null) "--" else stringResource(R.string.today),
                icon = Icons.Default.Schedule,
                color = Color.Gray,
                progress = if (result == null) 0f else 1f,
                modifier = Modifier.weight(1f)
            )
            ResultGaugeItem(
                label = stringResource(R.string.opportunity_label),
                value = if (result == null) "--" else result.opportunity,
                icon = Icons.Default.AdsClick,
                color = primaryColor,
                progress = if (result == null) 0f else 0.8f,
                modifier = Modifier.weight(1f)
            )
            // trendStrength is treated as a percentage: 75 shows "75%" and fills the ring to 75 /
            // 100f = 0.75. With no result the label is "0%" rather than "--".
            ResultGaugeItem(
                label = stringResource(R.string.trend_strength_label),
                value = if (result == null) "0%" else "${result.trendStrength}%",
                icon = Icons.Default.Speed,
                color = NeonGreen,
                progress = if (result == null) 0f else result.trendStrength / 100f,
                modifier = Modifier.weight(1f)
            )
            ResultGaugeItem(
                label = stringResource(R.string.overall_trend_label),
                value = if (result != null) result.trend else "--",
                icon = Icons.AutoMirrored.Filled.TrendingUp,
                color = NeonGreen,
                progress = if (result == null) 0f else 1f,
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(Modifier.height(24.dp))

        // The selected tab is remembered in composition and is not keyed on result, so a new
        // result keeps the tab the user was on. Index 0 is the summary.
        var selectedTab by remember { mutableIntStateOf(0) }
        // The order of this list sets the tab indices the when below relies on: 0 summary, 1
        // technical, 2 structure, 3 targets, 4 risks.
        val tabs = listOf(
            stringResource(R.string.tab_summary),
            stringResource(R.string.tab_technical),
            stringResource(R.string.tab_structure),
            stringResource(R.string.tab_targets),
            stringResource(R.string.tab_risks)
        )

        // The tab row lets the five labels scroll sideways. divider = {} removes the default line,
        // and AiAnalysisTabIndicator draws the indicator under the selected tab.
        ScrollableTabRow(
            selectedTabIndex = selectedTab,
            containerColor = Color.Transparent,
            edgePadding = 16.dp,
            indicator = { tabPositions -> AiAnalysisTabIndicator(primaryColor, selectedTab, tabPositions) },
            divider = {}
        ) {
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = { AiAnalysisTabTitle(title) },
                    selectedContentColor = primaryColor,
                    unselectedContentColor = Color.Gray
                )
            }
        }

        // Only the bottom corners are rounded, so the panel joins the tab row above it.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(bottomEnd = 20.dp, bottomStart = 20.dp),
            color = surfaceColor,
            border = BorderStroke(1.dp, AppColors.onSurface.copy(alpha = 0.05f))
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                // Without a result only the waiting message shows, whatever tab is selected, and
                // the footer below still renders.
                if (result == null) {
                    Text(
                        text = stringResource(R.string.waiting_for_upload),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        fontSize = 13.sp,
                        textAlign = TextAlign.End
                    )
                } else {
                    // The else branch catches index 4, the risks tab. selectedTab is set only by
                    // tab clicks, so no other index reaches this point.
                    when (selectedTab) {
                        // The summary tab uses StreamingText, while the other text tabs use plain
                        // Text.
                        0 -> StreamingText(
                            result.summary,
                            Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 13.sp,
                            lineHeight = 22.sp,
                            textAlign = TextAlign.End
                        )
                        1 -> Text(
                            text = result.detailedAnalysis,
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 13.sp,
                            textAlign = TextAlign.End,
                            lineHeight = 22.sp
                        )
                        // The structure tab delegates to DetailedTechGrid, the only tab that shows
                        // order blocks and FVG.
                        2 -> DetailedTechGrid(result)
                        // Built as the entry label with entryPoints, then a blank line, then
                        // targets and stop loss on consecutive lines, each after its localized
                        // label.
                        3 -> Text(
                            text = stringResource(R.string.entry_points) + ": " + result.entryPoints + "\n\n" +
                                stringResource(R.string.tab_targets) + ": " + result.targets + "\n" +
                                stringResource(R.string.sl_label) + ": " + result.stopLoss,
                            modifier = Modifier.fillMaxWidth(),
                            color = NeonGreen,
                            fontSize = 13.sp,
                            textAlign = TextAlign.End
                        )
                        else -> Text(
                            text = result.riskManagement + "\n\n" +
                                stringResource(R.string.alt_scenario) + ": " + result.alternativeScenario + "\n" +
                                stringResource(R.string.invalidation_cond) + ": " + result.invalidation,
                            modifier = Modifier.fillMaxWidth(),
                            color = VibrantRed.copy(alpha = 0.8f),
                            fontSize = 13.sp,
                            textAlign = TextAlign.End
                        )
                    }
                }

                Spacer(Modifier.height(24.dp))

                // The footer shows in both states: method badges at the start, the "analysed by"
                // caption with the app name, then the TpAiMark at the end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(R.string.analysis_methods),
                            color = Color.Gray,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The method badges are fixed literals and do not depend on the result.
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            BadgeMini("SMC")
                            BadgeMini("ICT")
                            BadgeMini("Price Action")
                        }
                    }
                    Column(
                        modifier = Modifier.padding(end = 12.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        Text(
                            text = stringResource(R.string.analysed_by),
                            color = Color.Gray,
                            fontSize = 9.sp
                        )
                        Text(
                            text = stringResource(R.string.app_name) + " AI",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                    TpAiMark(44.dp)
                }

                if (result != null) {
                    Spacer(Modifier.height(16.dp))
                    // Each entry is a fixed label written as escaped text, followed by a result
                    // field. Trend strength gets a "%" suffix as in the gauge, and the list order
                    // is the display order.
                    AiWhySection(
                        listOf(
                            "\u0647\u064a\u0643\u0644 \u0627\u0644\u0633\u0648\u0642: " + result.marketStructure,
                            "\u062d\u0627\u0644\u0629 \u0627\u0644\u0633\u0648\u0642: " + result.marketState,
                            "\u0627\u0644\u0633\u064a\u0648\u0644\u0629: " + result.liquidity,
                            "BOS / CHoCH: " + result.bosChoch,
                            "\u0627\u0644\u062f\u0639\u0645 \u0648\u0627\u0644\u0645\u0642\u0627\u0648\u0645\u0629: " + result.supportResistance,
                            "\u0642\u0648\u0629 \u0627\u0644\u0627\u062a\u062c\u0627\u0647: " + result.trendStrength + "%",
                            "\u0627\u0644\u0639\u0627\u0626\u062f \u0644\u0644\u0645\u062e\u0627\u0637\u0631\u0629: " + result.riskReward
                        )
                    )
                    Spacer(Modifier.height(12.dp))
                    AiDisclaimer()
                }
            }
        }
    }
}

/**
 * Indexes tabPositions with selectedTab. The row gives one position per tab, and selectedTab only
 * takes indices from tabs.forEachIndexed, so it stays within 0..4.
 */
@Composable
private fun AiAnalysisTabIndicator(primaryColor: Color, selectedTab: Int, tabPositions: List<TabPosition>) {
    TabRowDefaults.SecondaryIndicator(
        modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[selectedTab]) },
        color = primaryColor
    )
}

@Composable
private fun AiAnalysisTabTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(16.dp),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Seven label and value rows. Four labels come from localized resources, and the BOS / CHoCH,
 * Order Blocks and FVG Gaps labels are fixed text.
 */
@Composable
fun DetailedTechGrid(result: AiAnalysisResult) {
    // spacedBy spaces every child, including the divider each TechRow emits after its Row.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TechRow(stringResource(R.string.market_structure), result.marketStructure)
        TechRow(stringResource(R.string.market_state), result.marketState)
        TechRow(stringResource(R.string.liquidity), result.liquidity)
        TechRow("BOS / CHoCH", result.bosChoch)
        TechRow("Order Blocks", result.orderBlocks)
        TechRow("FVG Gaps", result.fvg)
        TechRow(stringResource(R.string.support_resistance), result.supportResistance)
    }
}

/**
 * The value fills the start side through weight, and the label sits in a fixed 100dp slot aligned
 * to the end, so long labels wrap within that width.
 */
@Composable
fun TechRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start
        )
        Text(
            text = label,
            modifier = Modifier.width(100.dp),
            color = Color.Gray,
            fontSize = 11.sp,
            textAlign = TextAlign.End
        )
    }
    // The divider sits outside the Row, so it becomes a separate child of whatever layout hosts
    // TechRow.
    HorizontalDivider(color = AppColors.onSurface.copy(alpha = 0.05f))
}

/**
 * One gauge: a caption, a 54dp ring with the icon centered inside, then the value text. progress
 * is the filled fraction of the ring, expected in 0..1.
 */
@Composable
fun ResultGaugeItem(
    label: String,
    value: String,
    icon: ImageVector,
    color: Color,
    progress: Float,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 8.dp),
            color = Color.Gray,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
        Box(
            modifier = Modifier.size(54.dp),
            contentAlignment = Alignment.Center
        ) {
            // The lambda form of progress reads the value when the indicator draws. The ring uses
            // color over a track of onSurface at 5% alpha, with rounded stroke ends.
            CircularProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxSize(),
                color = color,
                strokeWidth = 3.dp,
                trackColor = AppColors.onSurface.copy(alpha = 0.05f),
                strokeCap = StrokeCap.Round
            )
            Icon(icon, null, modifier = Modifier.size(20.dp), tint = color)
        }
        Text(
            text = value,
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black
        )
    }
}

/**
 * Small pill tag. maxLines 1 with an ellipsis keeps a long label on one line and cuts it when
 * space runs out.
 */
@Composable
fun BadgeMini(text: String) {
    Surface(
        shape = RoundedCornerShape(6.dp),
        color = AppColors.onSurface.copy(alpha = 0.05f)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            color = Color.Gray,
            fontSize = 8.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
