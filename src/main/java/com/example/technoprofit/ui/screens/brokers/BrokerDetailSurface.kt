/*
 * Renders a broker's key facts as labelled rows inside a rounded surface, each row pairing a
 * localized label with a broker field.
 */
package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.technoprofit.R
import com.example.technoprofit.data.model.Broker

@Composable
fun BrokerDetailSurface(broker: Broker) {
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Rows appear in call order: year, regulation, minimum deposit, leverage, then the two
            // yes/no rows.
            DetailInfoRow(stringResource(R.string.foundation_year), broker.foundationYear)
            DetailInfoRow(stringResource(R.string.regulation), broker.regulation)
            DetailInfoRow(stringResource(R.string.min_deposit), broker.minDeposit)
            DetailInfoRow(stringResource(R.string.leverage), broker.leverage)
            // The accepted case adds a flag emoji after the localized yes, and the other case
            // shows only the localized no.
            DetailInfoRow(
                stringResource(R.string.syrians_accepted),
                if (broker.acceptsSyrians) "${stringResource(R.string.yes)} 🇸🇾" else stringResource(R.string.no)
            )
            // Unlike the row above, the positive text here is the available string and no emoji is
            // added.
            DetailInfoRow(
                stringResource(R.string.islamic_account),
                stringResource(if (broker.islamicAccount) R.string.available else R.string.no)
            )
        }
    }
}
