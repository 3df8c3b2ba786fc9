/*
 * Lays out a broker's pros and cons side by side as two cards: green with a check icon for pros,
 * red with a cancel icon for cons.
 */
package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.technoprofit.R
import com.example.technoprofit.data.model.Broker
import com.example.technoprofit.ui.theme.NeonGreen
import com.example.technoprofit.ui.theme.VibrantRed

@Composable
fun BrokerProsConsRow(broker: Broker) {
    // Top alignment keeps both cards level at the top when their item lists differ in length.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Equal weights split the width left after the 12dp gap evenly, so each card gets half.
        ProsConsCard(
            title = stringResource(R.string.pros),
            items = broker.pros,
            color = NeonGreen,
            icon = Icons.Default.CheckCircle,
            modifier = Modifier.weight(1f)
        )
        // Cons come second, so they sit at the end of the row in the layout direction.
        ProsConsCard(
            title = stringResource(R.string.cons),
            items = broker.cons,
            color = VibrantRed,
            icon = Icons.Default.Cancel,
            modifier = Modifier.weight(1f)
        )
    }
}
