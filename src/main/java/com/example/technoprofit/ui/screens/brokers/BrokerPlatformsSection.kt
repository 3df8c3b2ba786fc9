/*
 * Shows a broker's trading platforms as one detail section, joined in list order into a single
 * bullet-separated line.
 */
package com.example.technoprofit.ui.screens.brokers

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.technoprofit.R
import com.example.technoprofit.data.model.Broker

@Composable
fun BrokerPlatformsSection(broker: Broker) {
    DetailSection(stringResource(R.string.trading_platforms), broker.platforms.joinToString(" • "))
}
