/*
 * Builds the brokers screen as a single lazy list: a search field, a sideways chip row, one entry
 * per broker, a spacer and a grid of feature tiles. The broker entries come from BrokersItemsKey,
 * BrokersItemsContent and BrokersItemsContentType, built from the same remembered list, so entry
 * count, keys and content all follow one list. The fixed entries come from
 * ComposableSingletonsBrokersListScreenKt, whose lambdas call FilterChipItem and
 * FooterFeaturesGrid from here. FeaturedBrokerCard and BrokerCompactRow both draw the shared
 * private BrokerRow.
 */
package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.data.model.Broker
import com.example.technoprofit.data.repository.BrokerRepository
import com.example.technoprofit.ui.components.brokers.BrokerLogo
import com.example.technoprofit.ui.theme.GoldPrimary

/** قائمة الوسطاء: بحث، شرائح تصنيف، الوسطاء (المميز كبطاقة كبيرة)، ثم شبكة المزايا. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrokersListScreen(onBrokerClick: (String) -> Unit, onBack: () -> Unit) {
    // remember keeps the repository result across recompositions, so getBrokers is called again
    // only when the screen re-enters composition.
    val brokers = remember { BrokerRepository().getBrokers() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.brokers_title), fontWeight = FontWeight.Black) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp)
        ) {
            // Item order is display order: search field, chips, brokers, spacer, then the feature
            // grid.
            item(content = ComposableSingletonsBrokersListScreenKt.searchField)
            item(content = ComposableSingletonsBrokersListScreenKt.filterChipsRow)
            // The selector casts each element to Broker. The key lambda below applies !! to
            // keyOf's result, so a null key throws, and duplicate broker ids would be rejected as
            // duplicate lazy-list keys.
            val keyOf = BrokersItemsKey({ (it as Broker).id }, brokers)
            // Built once per composition from the list and click callback, then invoked for each
            // index by the items call.
            val content = BrokersItemsContent(brokers, onBrokerClick)
            // The count is brokers.size, so indexes run from 0 to size - 1. An empty list adds no
            // broker entries, but the fixed items still show.
            items(
                brokers.size,
                key = { keyOf(it)!! },
                contentType = BrokersItemsContentType(BrokersItemsNullContentType, brokers)
            ) { content.invoke(this, it) }
            item(content = ComposableSingletonsBrokersListScreenKt.footerSpacer)
            item(content = ComposableSingletonsBrokersListScreenKt.footerFeatures)
        }
    }
}

@Composable
fun FeaturedBrokerCard(broker: Broker, onClick: () -> Unit) {
    // The whole card is the click target. The border is gold at half alpha.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.5f))
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.recommended_broker), color = GoldPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            BrokerRow(broker)
            Spacer(Modifier.height(10.dp))
            // Localized labels are joined with the raw spread and withdrawalSpeed values,
            // separated by a bullet.
            Text("${stringResource(R.string.spread_label)}: ${broker.spread} • ${stringResource(R.string.fast_withdrawal_label)}: ${broker.withdrawalSpeed}",
                color = Color.Gray, fontSize = 12.sp)
        }
    }
}

@Composable
fun BrokerCompactRow(broker: Broker, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface
    ) {
        Column(Modifier.padding(12.dp)) { BrokerRow(broker) }
    }
}

@Composable
private fun BrokerRow(broker: Broker) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        BrokerLogo(broker.id, broker.name, 44.dp)
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column the width left after the 44dp logo and the spacer, which
        // keeps the chevron at the row end.
        Column(Modifier.weight(1f)) {
            Text(broker.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("⭐ ${broker.rating} • ${broker.minDeposit}", color = Color.Gray, fontSize = 12.sp)
        }
        // A null contentDescription keeps the chevron from being announced.
        Icon(Icons.Default.ChevronRight, null, tint = Color.Gray)
    }
}

@Composable
fun FilterChipItem(label: String, color: Color, selected: Boolean = false) {
    // When selected, the fill is the colour at 0.2 alpha with a full-alpha border. Otherwise the
    // fill is the surface colour with a 0.4 alpha border.
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = if (selected) color.copy(alpha = 0.2f) else MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, color.copy(alpha = if (selected) 1f else 0.4f))
    ) {
        Text(label, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (selected) color else MaterialTheme.colorScheme.onSurface, fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}

@Composable
fun FooterFeaturesGrid() {
    val features = listOf(
        R.string.safe_reliable to R.string.safe_reliable_desc,
        R.string.tech_support to R.string.tech_support_desc,
        R.string.exclusive_offers to R.string.exclusive_offers_desc,
        R.string.neutral_reviews to R.string.neutral_reviews_desc
    )
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(bottom = 24.dp)) {
        // chunked(2) turns the four pairs into two rows of two, e.g. [a,b,c,d] becomes
        // [[a,b],[c,d]]. An odd count would leave one cell in the last row, which weight(1f)
        // stretches to the full width.
        features.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each Pair is destructured into its title and description resource ids.
                row.forEach { (title, desc) ->
                    Surface(Modifier.weight(1f), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
                        Column(Modifier.padding(12.dp)) {
                            Text(stringResource(title), color = GoldPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(stringResource(desc), color = Color.Gray, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
