/*
 * Checks the scores, level and reasons that TradeStrengthEngine.calculate gives for a BUY and a
 * lowercase sell direction over three TechnicalGroups.
 */
package com.example.technoprofit.util

import com.example.technoprofit.data.model.TechnicalGroup
import org.junit.Assert.assertEquals
import org.junit.Test

class TradeStrengthEngineTest {
    @Test fun weightsEachCategoryHalfAndCountsAnEmptyOneAsHalf() {
        // score 62 is 37 + 25, and overallScore stays 0 with the first group empty.
        val buy = TradeStrengthEngine.calculate("BUY", TechnicalGroup(), TechnicalGroup(buyCount = 6, sellCount = 2), TechnicalGroup())
        // 6/8 * 50 = 37.5 -> 37; no indicator signals -> 25
        assertEquals(listOf(62, 37, 25, 0), listOf(buy.score, buy.maScore, buy.indScore, buy.overallScore))
        assertEquals("جيدة", buy.level)
        assertEquals(listOf("✓ Moving Averages تدعم الشراء", "⚠ Indicators محايدة"), buy.reasons)

        val sell = TradeStrengthEngine.calculate("sell", TechnicalGroup(), TechnicalGroup(buyCount = 6, sellCount = 2), TechnicalGroup(buyCount = 1, sellCount = 3))
        // For sell, 2 sells of 8 give 12.5, kept as 12, and 3 of 4 indicators give 37.5, kept as
        // 37; 12 + 37 = 49.
        assertEquals(listOf(49, 12, 37), listOf(sell.score, sell.maScore, sell.indScore))
        assertEquals("متوسطة", sell.level)
        assertEquals(listOf("✕ Moving Averages تعارض البيع", "✓ Technical Indicators إيجابية"), sell.reasons)
    }
}
