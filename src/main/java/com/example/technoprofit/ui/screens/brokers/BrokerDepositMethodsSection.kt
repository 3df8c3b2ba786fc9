/*
 * Shows a broker's deposit methods as one detail section whose text is the list joined with
 * bullets.
 */
package com.example.technoprofit.ui.screens.brokers

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.technoprofit.R
import com.example.technoprofit.data.model.Broker

@Composable
fun BrokerDepositMethodsSection(broker: Broker) {
    // For example, [Card, Crypto] becomes "Card • Crypto", and an empty list gives an empty
    // string.
    DetailSection(stringResource(R.string.deposit_methods), broker.depositMethods.joinToString(" • "))
}
