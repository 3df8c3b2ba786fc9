/*
 * Builds the local prices screen in Compose, along with the cards, rows and ticker it is made
 * from. LocalPricesScreen collects the view model's uiState, draws a top bar, and wraps the body
 * in a pull-to-refresh box. That box shows its spinner while isLoading is true and calls
 * refreshData() when the user pulls. The body itself comes from LocalPricesPullToRefreshContent,
 * which receives the collected State object rather than its current value. The other composables
 * are stateless helpers that show only the values passed in, except GoldPriceCard, which derives
 * per-gram buy and sell prices from an ounce price.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.TrendingDown
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.technoprofit.ui.theme.NeonGreen
import com.example.technoprofit.ui.theme.SuccessGreen
import com.example.technoprofit.ui.theme.VibrantRed
import java.util.Locale

/**
 * Entry composable for the screen; onBack is called only by the top bar's navigation button, and
 * viewModel defaults to the view model scoped to the current owner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocalPricesScreen(onBack: () -> Unit, viewModel: LocalPricesViewModel = viewModel()) {
    // collectAsState is called with no initial value, so uiState is a StateFlow. The State wrapper
    // itself, not its value, is handed to the content builder, so each reader of .value recomposes
    // where it reads.
    val uiState = viewModel.uiState.collectAsState()
    val primaryColor = MaterialTheme.colorScheme.primary
    val backgroundColor = MaterialTheme.colorScheme.background
    val textColor = MaterialTheme.colorScheme.onBackground

    // Remembered so the pull gesture's progress survives recompositions triggered by uiState
    // changes.
    val pullRefreshState = rememberPullToRefreshState()

    // The Scaffold's inner padding is applied to the refresh box so content starts below the top
    // bar. The content lambda calls the function returned by LocalPricesPullToRefreshContent with
    // the box scope as its receiver.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "🌍", fontSize = 22.sp, color = primaryColor)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "الأسعار المحلية",
                            color = primaryColor,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // An auto-mirrored icon flips with layout direction, so the arrow points
                        // the other way in right-to-left layouts.
                        Icon(Icons.AutoMirrored.Rounded.ArrowForward, "Back", tint = textColor)
                    }
                },
                actions = {
                    IconButton(onClick = { /* Notifications */ }) {
                        Icon(
                            Icons.Rounded.Notifications,
                            "Notifications",
                            tint = primaryColor.copy(alpha = 0.5f)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor)
            )
        },
        containerColor = backgroundColor
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = uiState.value.isLoading,
            onRefresh = { viewModel.refreshData() },
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            state = pullRefreshState,
            content = {
                LocalPricesPullToRefreshContent(textColor, uiState, primaryColor)(this)
            }
        )
    }
}

/**
 * Shows the buy and sell strings exactly as given, with no formatting or parsing. Buy is drawn in
 * green, sell in red, and the currency name with its flag sits in the last slot of the
 * SpaceBetween row.
 */
@Composable
fun CurrencyTableSYP(buy: String, sell: String) {
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, NeonGreen.copy(alpha = 0.1f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                PriceColMini("شراء", buy, NeonGreen)
                PriceColMini("مبيع", sell, VibrantRed)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        "الليرة السورية",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Black
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("🇸🇾", fontSize = 24.sp)
                }
            }
        }
    }
}

/**
 * A small label in gray above a large value in the given colour, centred horizontally; used for
 * the buy and sell columns of the currency table.
 */
@Composable
fun PriceColMini(label: String, value: String, color: Color) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(label, color = Color.Gray, fontSize = 10.sp)
        Text(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Gold price card. ounce is a price per troy ounce and purity is a fraction multiplied into the
 * per-gram price. change and isPositive only drive the trend badge and do not affect the computed
 * prices.
 */
@Composable
fun GoldPriceCard(
    title: String, subtitle: String, ounce: Double, purity: Double,
    change: String, isPositive: Boolean, primaryColor: Color
) {
    // 31.1035 is the number of grams in a troy ounce, so this gives a per-gram price scaled by
    // purity. Example: ounce 2333.0 and purity 0.875 give 2333 / 31.1035 ≈ 75.008, times 0.875 ≈
    // 65.632, shown as $65.63.
    val sellPrice = (ounce / 31.1035) * purity
    // Buy is a flat 2.0 below sell whatever the purity. The example above gives 63.632, shown as
    // $63.63. Any sell price under 2.0 makes buy negative.
    val buyPrice = sellPrice - 2.0

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

                // The badge background uses the same trend colour as TrendIcon, at 10% alpha, so
                // the two stay consistent.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = (if (isPositive) SuccessGreen else VibrantRed).copy(alpha = 0.1f)
                ) {
                    TrendIcon(isPositive, change)
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            title,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Black
                        )
                        Text(subtitle, color = Color.Gray, fontSize = 11.sp)
                    }

                    Spacer(Modifier.width(12.dp))

                    // Icon badge
                    Box(modifier = Modifier.size(44.dp).background(primaryColor, CircleShape), contentAlignment = Alignment.Center) {
                        // Keeps only the digits of the title for the circle badge, so a title of
                        // "عيار 21" shows "21". A title with no digits leaves the circle empty.
                        Text(
                            text = title.filter { it.isDigit() },
                            color = MaterialTheme.colorScheme.onPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }

            Spacer(Modifier.height(24.dp))

            // Buy Sell Prices
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Both columns take weight 1f, so they split the row's remaining width equally on
                // either side of the 1dp divider.
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("الشراء (Buy)", color = Color.Gray, fontSize = 12.sp)
                    // Locale.US keeps a dot as the decimal separator whatever the device locale.
                    // %.2f rounds to two places, so 63.632 shows as 63.63.
                    Text(
                        "$" + String.format(Locale.US, "%.2f", buyPrice),
                        color = NeonGreen,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Black
                    )
                }

                // A 1dp vertical divider, 40dp tall, tinted onSurface at 5% alpha, separating buy
                // from sell.
                Box(modifier = Modifier.width(1.dp).height(40.dp).background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f)))

                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("المبيع (Sell)", color = Color.Gray, fontSize = 12.sp)
                    Text(
                        "$" + String.format(Locale.US, "%.2f", sellPrice),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }
    }
}

/**
 * A single-line ticker that scrolls horizontally when its items are wider than the screen. Only
 * the gold item reads from state.
 */
@Composable
fun PriceTickerRow(state: LocalPricesUiState) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(vertical = 10.dp)
            .horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // In "$${...}" the first $ is a literal because it is followed by another $. "%,.2f" with
        // Locale.US adds comma grouping, so 2333.5 becomes "$2,333.50". The colour follows
        // isGoldPositive, and the change text is shown as given.
        TickerItem("XAU/USD", "$${"%,.2f".format(Locale.US, state.globalOunce)}", state.goldChangePercent, if(state.isGoldPositive) SuccessGreen else VibrantRed)
        // These three items pass fixed literal strings with SuccessGreen, so they do not change
        // with the state.
        TickerItem("BTC/USD", "$64,142.00", "0.85%+", SuccessGreen)
        TickerItem("EUR/USD", "1.0854", "0.05%+", SuccessGreen)
        TickerItem("DXY", "104.25", "0.12%+", SuccessGreen)
    }
}

/**
 * Lays out pair, change and price in that order at 11sp. Only the change text takes the passed
 * colour, so the trend colour marks just that part.
 */
@Composable
fun TickerItem(pair: String, price: String, change: String, color: Color) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(text = pair, color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(4.dp))
        Text(text = change, color = color, fontSize = 11.sp)
        Spacer(Modifier.width(4.dp))
        Text(text = price, color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp)
    }
}

/**
 * The row's weights are 0.8, 1 and 1.5, out of a total of 3.3. Change therefore gets about 24% of
 * the width, price about 30%, and the name-and-flag group about 45%, pushed to its end.
 */
@Composable
fun CurrencyRowItem(name: String, flag: String, price: String, change: String, isPositive: Boolean) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The colour comes only from isPositive. The change string is never parsed, so a
        // mismatched sign in the text still takes the flag's colour.
        Text(change, modifier = Modifier.weight(0.8f), color = if(isPositive) SuccessGreen else VibrantRed, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(price, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(
            modifier = Modifier.weight(1.5f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(name, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            Text(flag, fontSize = 18.sp)
        }
    }
}

/** The change badge of a gold card: an up or down arrow and the change text in the trend colour. */
@Composable
fun TrendIcon(isPositive: Boolean, change: String) {
    // Computed once so the arrow and the text always share one colour.
    val color = if (isPositive) SuccessGreen else VibrantRed
    Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The content description is null, so accessibility services read only the change text
        // that follows.
        Icon(
            if (isPositive) Icons.AutoMirrored.Rounded.TrendingUp else Icons.AutoMirrored.Rounded.TrendingDown,
            null, tint = color, modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(change, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
