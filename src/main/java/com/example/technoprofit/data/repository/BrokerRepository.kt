/*
 * Serves a fixed, in-memory catalogue of four broker records with no network or storage behind it.
 * getBrokers builds the list, and the two lookups call it and search the result, so every lookup
 * sees the same order and data. Ratings, deposits and other display values are kept as
 * ready-to-show strings or numbers, and nothing here computes anything from them.
 */
package com.example.technoprofit.data.repository

import com.example.technoprofit.data.model.Broker

/**
 * BrokerRepository - A repository that provides a fixed list of brokers.
 */
class BrokerRepository {

    /**
     * Returns a newly built list on each call, so callers can't share state through it. Each
     * lookup rebuilds all four objects, which is cheap at this size.
     */
    fun getBrokers(): List<Broker> {
        // Order matters here. getFeaturedBroker takes the first recommended entry, so moving a
        // recommended broker earlier or flagging a second one changes which broker is featured.
        return listOf(
            // 1. Exness - Main Featured Broker
            Broker(
                id = "exness",
                name = "Exness",
                rating = 4.8,
                isRecommended = true,
                minDeposit = "$10",
                spread = "منخفض جداً",
                withdrawalSpeed = "ممتازة (سحب فوري)",
                islamicAccount = false,
                acceptsSyrians = true,
                foundationYear = "2008",
                regulation = "CySEC, FSA, CBCS",
                leverage = "1:Unlimited",
                platforms = listOf("MT4", "MT5", "TradingView", "Exness App"),
                depositMethods = listOf("Visa/Mastercard", "USDT", "Skrill", "Neteller", "Perfect Money"),
                pros = listOf("سحب فوري للأموال", "سبريد يبدأ من 0.0", "دعم فني 24/7", "تراخيص قوية عالمياً"),
                cons = listOf("لا يدعم PayPal", "بعض أنواع الحسابات تتطلب إيداعاً عالياً"),
                affiliateLink = "https://one.exnessonelink.com/a/YOUR_AFFILIATE_ID"
            ),

            // 2. XM
            Broker(
                id = "xm",
                name = "XM",
                rating = 4.6,
                isRecommended = false,
                minDeposit = "$5",
                spread = "منخفض",
                withdrawalSpeed = "جيدة جداً",
                islamicAccount = false,
                acceptsSyrians = false,
                foundationYear = "2009",
                regulation = "ASIC, CySEC, FSC",
                leverage = "1:1000",
                platforms = listOf("MT4", "MT5", "XM App"),
                depositMethods = listOf("Credit Cards", "Bank Transfer", "Skrill", "Neteller"),
                pros = listOf("بونص إيداع ترحيبي", "حسابات إسلامية حقيقية", "أدوات تعليمية ممتازة"),
                cons = listOf("السبريد في الحساب القياسي متوسط", "لا يقبل عملاء من الولايات المتحدة"),
                affiliateLink = "https://clicks.pipaffiliates.com/c?c=YOUR_AFFILIATE_ID&l=ar&p=1"
            ),

            // 3. OneRoyal
            Broker(
                id = "one_royal",
                name = "OneRoyal",
                rating = 4.7,
                isRecommended = false,
                minDeposit = "$50",
                spread = "متوسط - منخفض",
                withdrawalSpeed = "ممتازة",
                islamicAccount = true,
                acceptsSyrians = true,
                foundationYear = "2006",
                regulation = "ASIC, CySEC, VFSC",
                leverage = "1:500",
                platforms = listOf("MT4", "MT5", "Multi-terminal"),
                depositMethods = listOf("Visa", "Crypto", "Neteller", "FasaPay"),
                pros = listOf("خبرة طويلة في السوق", "دعم ممتاز للمتداول السوري", "سرعة في تنفيذ الأوامر"),
                cons = listOf("الحد الأدنى للإيداع أعلى من المنافسين"),
                affiliateLink = "https://vc.cabinet.oneroyal.com/ar/links/go/YOUR_AFFILIATE_ID"
            ),

            // 4. JustMarkets
            Broker(
                id = "just_markets",
                name = "JustMarkets",
                rating = 4.5,
                isRecommended = false,
                minDeposit = "$10",
                spread = "منخفض",
                withdrawalSpeed = "جيدة",
                islamicAccount = true,
                acceptsSyrians = false,
                foundationYear = "2012",
                regulation = "CySEC, FSA, FSCA",
                leverage = "1:3000",
                platforms = listOf("MT4", "MT5"),
                depositMethods = listOf("Crypto", "Cards", "Sticpay", "Skrill"),
                pros = listOf("رافعة مالية ضخمة", "مسابقات تداول دورية", "واجهة سهلة للمبتدئين"),
                cons = listOf("عدد التراخيص أقل من إكسنس"),
                affiliateLink = "https://one.justmarkets.link/a/YOUR_AFFILIATE_ID"
            )
        )
    }

    /**
     * Exactly one entry in the list sets isRecommended to true, so this currently returns the
     * first record. If no entry were flagged, first would throw NoSuchElementException rather than
     * return null.
     */
    fun getFeaturedBroker(): Broker {
        return getBrokers().first { it.isRecommended }
    }

    /**
     * Matches the id exactly and is case-sensitive. For example, "xm" finds the second record,
     * while "XM" returns null, as do an empty string and any unknown id.
     */
    fun getBrokerById(id: String): Broker? {
        // find stops at the first match, so a duplicate id would hide every later record that
        // shares it.
        return getBrokers().find { it.id == id }
    }
}
