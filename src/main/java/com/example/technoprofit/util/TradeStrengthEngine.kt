/*
 * Turns the buy and sell counts of the moving-average and indicator groups into a 0–100 strength
 * score for one trade direction, plus a level label and short reason lines. calculate scores each
 * group through calculateCategoryScore at half weight, adds the two and clamps the sum. It then
 * maps the total to a label with getStrengthLevel and builds the reasons with generateReasons. The
 * overall group is accepted but never read, and the object keeps no state between calls.
 */
package com.example.technoprofit.util

import com.example.technoprofit.data.model.TechnicalGroup

object TradeStrengthEngine {

    fun calculate(
        type: String,
        overall: TechnicalGroup,
        ma: TechnicalGroup,
        ind: TechnicalGroup
    ): TradeStrengthResult {
        // Any type other than "BUY" (in any letter case) is scored as a sell, including an empty
        // or unknown value.
        val isBuy = type.uppercase() == "BUY"
        
        // Moving Averages: Weight 50%
        val maScore = calculateCategoryScore(isBuy, ma.buyCount, ma.sellCount, 50)
        
        // Technical Indicators: Weight 50%
        val indScore = calculateCategoryScore(isBuy, ind.buyCount, ind.sellCount, 50)

        // Each category is at most 50, so the sum already fits in 0..100. For example, 35 + 40 =
        // 75 falls in the 75..89 band.
        val total = (maScore + indScore).coerceIn(0, 100)
        
        return TradeStrengthResult(
            score = total,
            level = getStrengthLevel(total),
            overallScore = 0, // the Overall group is not scored
            maScore = maScore,
            indScore = indScore,
            reasons = generateReasons(isBuy, ma, ind)
        )
    }

    /**
     * Scales the share of signals that agree with the direction by the weight. For a buy with 7
     * buys and 3 sells: 0.7 × 50 = 35. With no signals at all the ratio is 0.5, so a weight of 50
     * gives 25.
     */
    private fun calculateCategoryScore(isBuy: Boolean, buys: Int, sells: Int, weight: Int): Int {
        val totalSignals = buys + sells
        val ratio = if (totalSignals == 0) 0.5 else {
            val relevant = if (isBuy) buys else sells
            relevant.toDouble() / totalSignals
        }
        // toInt truncates toward zero, so 2 agreeing signals out of 3 gives 33.33, which becomes
        // 33.
        return (ratio * weight).toInt()
    }

    /**
     * The explicit ranges stop at 89, so any score of 90 or more takes the else label.
     */
    private fun getStrengthLevel(score: Int): String = when (score) {
        in 0..39 -> "ضعيفة"
        in 40..59 -> "متوسطة"
        in 60..74 -> "جيدة"
        in 75..89 -> "قوية"
        else -> "قوية جداً"
    }

    /**
     * Always returns exactly two entries, one per group, by comparing the agreeing count with the
     * opposing count. A tie, including 0 against 0, gives the neutral line.
     */
    private fun generateReasons(isBuy: Boolean, ma: TechnicalGroup, ind: TechnicalGroup): List<String> {
        val reasons = mutableListOf<String>()
        val typeName = if (isBuy) "الشراء" else "البيع"
        
        // MA Summary
        val maRel = if (isBuy) ma.buyCount else ma.sellCount
        val maOpp = if (isBuy) ma.sellCount else ma.buyCount
        when {
            maRel > maOpp -> reasons.add("✓ Moving Averages تدعم $typeName")
            maRel < maOpp -> reasons.add("✕ Moving Averages تعارض $typeName")
            else -> reasons.add("⚠ Moving Averages محايدة")
        }

        // Indicators Summary
        val indRel = if (isBuy) ind.buyCount else ind.sellCount
        val indOpp = if (isBuy) ind.sellCount else ind.buyCount
        
        if (indRel > indOpp) reasons.add("✓ Technical Indicators إيجابية")
        else if (indRel < indOpp) reasons.add("✕ Technical Indicators سلبية")
        else reasons.add("⚠ Indicators محايدة")

        return reasons
    }
}
