/*
 * Draws one broker entry of a lazy list by index, treating the item as a Broker and passing its id
 * to onBrokerClick when tapped.
 */
package com.example.technoprofit.ui.screens.brokers

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.technoprofit.data.model.Broker

class BrokersItemsContent(
    private val items: List<Any?>,
    private val onBrokerClick: Function1<String, Unit>)
{
    // Recommended brokers get the featured card, the rest a compact row.
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int)
    {
        // Every shown index must hold a Broker; any other element fails this cast with
        // ClassCastException.
        val broker = items[index] as Broker
        if (broker.isRecommended) {
            FeaturedBrokerCard(
                broker,
                {
                    onBrokerClick(broker.id)
                    Unit
                }
            )
            // Only featured cards get this 16.dp gap below them; compact rows have no added space.
            Spacer(
                Modifier.height(
                    16.dp
                )
            )
        } else {
            BrokerCompactRow(
                broker,
                {
                    onBrokerClick(broker.id)
                    Unit
                }
            )
        }
    }
}
