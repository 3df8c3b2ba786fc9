/*
 * Shows a full-width, transparent, rounded button that, when tapped, hands the broker's affiliate
 * link to the system as an ACTION_VIEW intent. The class stores the broker and context, and the
 * composable reads both when it builds the click handler.
 */
package com.example.technoprofit.ui.screens.brokers

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.technoprofit.R
import com.example.technoprofit.data.model.Broker

class BrokerLinkButtonItem(
    private val broker: Broker,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.BrokerLinkButton() {
        Button(
            // Opens the broker's affiliate link in an external app
            onClick = remember(broker, context) {
                {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(broker.affiliateLink))
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
            ),
            shape = RoundedCornerShape(14.dp),
            contentPadding = PaddingValues(0.dp),
        ) {
            // The label comes from a string resource, so it follows the device locale.
            Text(
                text = stringResource(R.string.open_account_btn),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
