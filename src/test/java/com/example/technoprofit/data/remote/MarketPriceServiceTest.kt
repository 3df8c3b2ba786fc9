package com.example.technoprofit.data.remote

import com.example.technoprofit.stubs.HttpStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's fixed https URL reaches the HTTP stand-in through the JVM-wide proxy and trust store. */
@RunWith(RobolectricTestRunner::class)
class MarketPriceServiceTest {
    @Test
    fun priceOfSymbolSetInStandIn_andNullForUnknownSymbol() = runBlocking {
        HttpStandIn.start()
        HttpStandIn.setPrice("XAU", 2450.0, previousClose = 2500.0)
        val price = MarketPriceService().getPriceFor("XAUUSD")!!
        assertEquals("2,450.00" to false, price.price to price.isPositive)
        assertNull(MarketPriceService().getPriceFor("NOPE"))
    }
}
