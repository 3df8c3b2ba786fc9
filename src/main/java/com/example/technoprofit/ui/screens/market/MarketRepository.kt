/*
 * Returns fixed lists built in code: three assets each for commodities, forex, crypto and indices,
 * plus two economic events. Each call builds a new list; the class keeps no state and needs no
 * call order. Assets are built positionally, so argument order must match MarketAsset's
 * parameters.
 */
package com.example.technoprofit.ui.screens.market

class MarketRepository {
    
    /**
     * Arguments follow MarketAsset order: symbol, name, price, change, changePercent, isPositive,
     * high, low, isFavorite; gold is the only favorite in this list.
     */
    fun getCommodities(): List<MarketAsset> = listOf(
        MarketAsset("XAUUSD", "Gold / US Dollar", "2,422.45", "+24.50", "+1.02%", true, "2,430.00", "2,395.00", true),
        MarketAsset("XAGUSD", "Silver / US Dollar", "29.15", "-0.12", "-0.41%", false, "29.50", "28.90", false),
        MarketAsset("WTI", "Crude Oil", "82.15", "+0.95", "+1.17%", true, "83.00", "81.20", false)
    )

    /**
     * isPositive is set by hand to match the sign of change, for example false for the -0.0020
     * move.
     */
    fun getForex(): List<MarketAsset> = listOf(
        MarketAsset("EURUSD", "Euro / US Dollar", "1.0854", "+0.0005", "+0.05%", true, "1.0870", "1.0840", true),
        MarketAsset("GBPUSD", "Pound / US Dollar", "1.2678", "-0.0020", "-0.16%", false, "1.2710", "1.2650", false),
        MarketAsset("USDJPY", "US Dollar / Yen", "154.20", "+0.70", "+0.46%", true, "154.50", "153.80", false)
    )

    /**
     * Change and percent agree against the prior price: -750.00 on 63,900.00 gives the -1.17%
     * shown.
     */
    fun getCrypto(): List<MarketAsset> = listOf(
        MarketAsset("BTCUSDT", "Bitcoin", "63,150.00", "-750.00", "-1.17%", false, "64,200.00", "62,800.00", true),
        MarketAsset("ETHUSDT", "Ethereum", "3,450.00", "+25.00", "+0.73%", true, "3,500.00", "3,400.00", false),
        MarketAsset("SOLUSDT", "Solana", "145.50", "+3.50", "+2.46%", true, "148.00", "140.00", false)
    )

    /**
     * Each of the four asset lists marks exactly one asset as favorite, here Nasdaq 100.
     */
    fun getIndices(): List<MarketAsset> = listOf(
        MarketAsset("NAS100", "Nasdaq 100", "19,250.00", "+55.00", "+0.29%", true, "19,300.00", "19,150.00", true),
        MarketAsset("US500", "S&P 500", "5,450.00", "+8.00", "+0.15%", true, "5,470.00", "5,430.00", false),
        MarketAsset("US30", "Dow Jones", "39,800.00", "-20.00", "-0.05%", false, "39,900.00", "39,700.00", false)
    )

    /**
     * Events use named arguments, so the omitted fields actual, countdown, unit and titleAr stay
     * null while the Arabic text goes in title.
     */
    fun getEconomicEvents(): List<EconomicEvent> = listOf(
        EconomicEvent(
            id = "1",
            time = "15:30",
            country = "USA",
            currency = "USD",
            title = "مؤشر أسعار المستهلك CPI",
            impact = ImpactLevel.HIGH,
            forecast = "2.8%",
            previous = "2.7%",
            date = "اليوم — الثلاثاء 11 أغسطس",
            whyItMatters = "يقيس التضخم؛ ارتفاع القراءة يدعم التشدد النقدي للدولار.",
            goldImpact = "Negative",
            goldImpactDescription = "سلبي للذهب إذا جاءت القراءة أعلى من المتوقع لدعمها الدولار."
        ),
        EconomicEvent(
            id = "2",
            time = "17:00",
            country = "USA",
            currency = "USD",
            title = "ثقة المستهلك",
            impact = ImpactLevel.MEDIUM,
            forecast = "104.0",
            previous = "103.5",
            date = "اليوم — الثلاثاء 11 أغسطس",
            whyItMatters = "يقيس درجة تفاؤل المستهلكين، يؤثر على الإنفاق والنمو.",
            goldImpact = "Neutral",
            goldImpactDescription = "تأثير محدود إلا في حال حدوث مفاجأة كبيرة في الأرقام."
        )
    )
}
