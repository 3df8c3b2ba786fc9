/*
 * Simulates a paper trading account whose state is one immutable PaperAccount held in a StateFlow.
 * Trades are opened by hand or copied from signals, then moved forward by signal updates and by
 * live price ticks. Every public mutator takes the same Mutex, reads the current snapshot, builds
 * a changed copy and publishes it through updateAccount. Signal stages are recorded as string keys
 * in processedSignalEvents, such as "<id>_OPEN", "<id>_BE", "<id>_PARTIAL_<n>" and "<id>_FINAL".
 * Both processSignalList and processMarketPrice read and write these keys, so a stage done by one
 * path is skipped by the other. Ticks also fill a per-symbol price cache that signal entries read
 * when the entry strategy is MARKET_PRICE.
 */
package com.example.technoprofit.data.engine

import com.example.technoprofit.data.model.AutoTradingSettings
import com.example.technoprofit.data.model.EntryStrategy
import com.example.technoprofit.data.model.PaperAccount
import com.example.technoprofit.data.model.PaperTrade
import com.example.technoprofit.data.model.PaperTradeEvent
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.model.TradeEventType
import com.example.technoprofit.data.model.TradeSource
import com.example.technoprofit.data.model.TradeStatus
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The engine stores nothing itself: initialAccount seeds the flow, and onAccountUpdated receives
 * each new snapshot right after it is published.
 */
class PaperTradingEngine(
    initialAccount: PaperAccount = PaperAccount(),
    private val onAccountUpdated: (PaperAccount) -> Unit = {}
) {
    // Guards every public suspend mutator. The private helpers read _accountFlow.value afresh and
    // write without locking, so they are only called from inside a withLock block.
    private val mutex = Mutex()
    
    // ==================== FLOW مصدر الحقيقة ====================
    // يحتوي على الوضع الرقمي المباشر لحساب التداول
    private val _accountFlow = MutableStateFlow(initialAccount)
    // Read-only view for observers; each update replaces the whole account value instead of
    // mutating it.
    val accountFlow: StateFlow<PaperAccount> = _accountFlow.asStateFlow()
    
    // كاش لآخر سعر سوق متوفر لكل رمز في الذاكرة لتسعير دخول الإشارات
    private val livePricesCache = mutableMapOf<String, Double>()

    /**
     * تفعيل أو إلغاء وضع نسخ الصفقات التلقائي (Auto-Trading)
     */
    suspend fun setAutoTradingEnabled(enabled: Boolean) = mutex.withLock {
        // Disabling leaves autoTradingEnabledAt as it was, while each enable moves it to now. The
        // later grace-window check in processSignalList therefore compares signals against the
        // most recent enable.
        val current = _accountFlow.value
        // عند التفعيل، نضبط timestamp التفعيل لمنع استيراد الإشارات السابقة منه
        updateAccount(
            current.copy(
                isAutoTradingEnabled = enabled,
                autoTradingEnabledAt = if (enabled) System.currentTimeMillis() else current.autoTradingEnabledAt
            )
        )
    }

    /**
     * تحديث إعدادات نسخ الصفقات التلقائي
     */
    suspend fun updateAutoTradingSettings(settings: AutoTradingSettings) = mutex.withLock {
        val current = _accountFlow.value
        // Settings are replaced whole. Later syncs and ticks read them from the snapshot at call
        // time, so changed targets apply only to stages whose keys are not yet recorded.
        updateAccount(current.copy(autoTradingSettings = settings))
    }

    /**
     * إدخال صفقة يدوية مخصصة
     */
    suspend fun openManualTrade(
        symbol: String,
        isBuy: Boolean,
        lotSize: Double,
        entryPrice: Double,
        stopLoss: Double? = null,
        takeProfit: Double? = null,
        notes: String = ""
    ): PaperTrade = mutex.withLock {
        // Inputs are stored as given: unlike signal trades, the lot size is not clamped, and
        // signalId is left at its default rather than set from a signal.
        val event = PaperTradeEvent(
            type = TradeEventType.OPENED,
            timestamp = System.currentTimeMillis(),
            price = entryPrice,
            lotSize = lotSize,
            description = "فتح صفقة يدويًا $symbol ${if (isBuy) "BUY" else "SELL"} بسعر $entryPrice"
        )

        val trade = PaperTrade(
            id = UUID.randomUUID().toString(),
            source = TradeSource.MANUAL,
            symbol = symbol,
            isBuy = isBuy,
            initialLotSize = lotSize,
            remainingLotSize = lotSize,
            entryPrice = entryPrice,
            currentPrice = entryPrice,
            stopLoss = stopLoss,
            takeProfit = takeProfit,
            openedAt = System.currentTimeMillis(),
            status = TradeStatus.OPEN,
            events = listOf(event),
            notes = notes
        )

        val acc = _accountFlow.value
        // New trades are prepended, so openTrades stays newest first.
        updateAccount(acc.copy(
            openTrades = listOf(trade) + acc.openTrades
        ))
        // The result of withLock is this trade, which becomes the function's return value.
        trade
    }

    /**
     * فتح صفقة محاكاة ورقية فورية من إشارة
     */
    suspend fun openSignalTradeNow(signal: Signal): PaperTrade? = mutex.withLock {
        // Every processed key is built from the signal id, so a blank id is refused before any key
        // could be formed.
        if (signal.id.isBlank()) return@withLock null

        // التحقق من خلو صفقة نشطة بنفس الإشارة تفادياً للتكرار
        val activeCurrent = _accountFlow.value
        // Only open trades are checked here, not closed trades or processed keys. A signal whose
        // earlier trade was already closed can therefore be opened again through this call.
        if (activeCurrent.openTrades.any { it.signalId == signal.id }) {
            return@withLock null
        }

        // This can still return null when the entry price does not parse or is not positive.
        openSignalTradeInternal(signal)
    }

    /**
     * معالجة وتصفية قائمة إشارات لتحديد الإشارات الجديدة التي رصدت أثناء العمل أو أثناء التفعيل
     */
    suspend fun processSignalList(signals: List<Signal>) = mutex.withLock {
        // The lookups in the loop use this snapshot from before the loop, while the helpers it
        // calls read _accountFlow.value at the moment they run.
        val currentAccount = _accountFlow.value

        for (signal in signals) {
            if (signal.id.isBlank()) continue

            val activeTrade = currentAccount.openTrades.find { it.signalId == signal.id }
            val closedTrade = currentAccount.closedTrades.find { it.signalId == signal.id }

            // A signal that already has a trade, open or closed, never goes down the import path.
            // Only OPEN or PARTIALLY_CLOSED trades are synced; closed ones are skipped.
            if (activeTrade != null || closedTrade != null) {
                // إشارة متداولة بالفعل وصفقتها موجودة ويتم مزامنة مراحلها (تقريب SL، مراحل جني الأرباح، الإغلاق)
                if (activeTrade != null && activeTrade.status in listOf(TradeStatus.OPEN, TradeStatus.PARTIALLY_CLOSED)) {
                    syncActiveSignalTradeInternal(activeTrade, signal)
                }
                continue
            }

            // إشارة جديدة! التحقق إن كانت بعد وقت التفعيل لضمان عدم استيراد الإشارات القديمة
            if (currentAccount.isAutoTradingEnabled && signal.status == "LIVE") {
                // The open key may already exist from an earlier import, from resetAccount or from
                // a pre-enable skip below; in each case the signal is not opened.
                val openKey = "${signal.id}_OPEN"
                if (!currentAccount.processedSignalEvents.contains(openKey)) {
                    // هل الإشارة تم نشرها أو تحديثها بعد تفعيل الوضع التلقائي (مع هامش سماحية 5 دقائق)؟
                    val signalTime = signal.revision.takeIf { it > 0L } ?: System.currentTimeMillis()
                    // Example: with autoTradingEnabledAt = 1_000_000, a revision of 800_000 passes
                    // because 800_000 >= 700_000. A revision of 600_000 fails unless highestTpHit
                    // is 0, so a signal with no target hit is opened whatever its age.
                    if (signalTime >= currentAccount.autoTradingEnabledAt - 300_000 || signal.highestTpHit == 0) {
                        // فتح صفقة جديدة! وإذا كان الهدف الأول قد تحقق مسبقاً، يتم مزامنة مراحل جني الأرباح فوراً
                        val newTrade = openSignalTradeInternal(signal)
                        // A signal that is already past TP1 is synced at once, so break-even,
                        // partial and final-close stages catch up in the same call.
                        if (newTrade != null && signal.highestTpHit >= 1) {
                            syncActiveSignalTradeInternal(newTrade, signal)
                        }
                        continue
                    } else {
                        // إشارة تم إصدارها قبل تفعيل الميزة، نعدّها معالجة لمنع استيرادها لاحقاً
                        val latestAccount = _accountFlow.value
                        // Both _OPEN and _FINAL are recorded, so this signal is neither opened
                        // later nor closed by a later sync.
                        val newlyProcessed = latestAccount.processedSignalEvents + openKey + "${signal.id}_FINAL"
                        updateAccount(latestAccount.copy(processedSignalEvents = newlyProcessed))
                    }
                }
            }
        }
    }

    /**
     * فتح صفقة رقمية بناءً على إشارة تداول
     */
    private fun openSignalTradeInternal(signal: Signal): PaperTrade? {
        val currentAccount = _accountFlow.value
        val settings = currentAccount.autoTradingSettings

        // A non-numeric entry returns before any key is written, so the same signal is tried again
        // on the next call.
        val entryVal = signal.entry.toDoubleOrNull() ?: return null
        // See parsedSymbolFormatted: the pair is reduced to one of a few fixed symbols, or kept as
        // given.
        val symbol = parsedSymbolFormatted(signal.pair)
        if (symbol.isBlank() || entryVal <= 0) return null

        // تحديد سعر الدخول بناءً على استراتيجية الإعدادات المختارة
        val openPrice = if (settings.entryStrategy == EntryStrategy.MARKET_PRICE) {
            // This is an exact key lookup, unlike the slash-insensitive match in
            // processMarketPrice. A price cached under "XAUUSD" is not found for "XAU/USD", and
            // entryVal is used instead.
            livePricesCache[symbol] ?: entryVal
        } else {
            entryVal
        }

        // Example: a setting of 0.0 becomes 0.01 and 100.0 becomes 50.0.
        val lotSize = settings.autoLotSize.coerceIn(0.01, 50.0)
        // An unparsable stop gives null, meaning the trade opens without a stop loss.
        val sl = signal.sl.toDoubleOrNull()
        // The trade's take profit is the final target. On an empty list both calls give null, so
        // there is no take profit.
        val targetTp = signal.tps.lastOrNull() ?: signal.tps.firstOrNull()
        // Any type other than "BUY", ignoring case, opens a sell trade.
        val isBuy = signal.type.uppercase() == "BUY"

        // Recording the open key here lets processSignalList skip this signal later, even after
        // its trade is closed.
        val key = "${signal.id}_OPEN"
        val newlyProcessedKeys = currentAccount.processedSignalEvents + key

        val openEvent = PaperTradeEvent(
            type = TradeEventType.OPENED,
            timestamp = System.currentTimeMillis(),
            price = openPrice,
            lotSize = lotSize,
            description = "نسخ تلقائي من إشارة TP Investing (#$symbol)"
        )

        val trade = PaperTrade(
            id = UUID.randomUUID().toString(),
            signalId = signal.id,
            source = TradeSource.SIGNAL,
            symbol = symbol,
            isBuy = isBuy,
            initialLotSize = lotSize,
            remainingLotSize = lotSize,
            entryPrice = openPrice,
            currentPrice = openPrice,
            stopLoss = sl,
            takeProfit = targetTp,
            tps = signal.tps,
            openedAt = System.currentTimeMillis(),
            status = TradeStatus.OPEN,
            events = listOf(openEvent),
            notes = "إشارة من ${signal.provider}"
        )

        // The key and the new trade are written in one update, so observers never see one without
        // the other.
        updateAccount(
            currentAccount.copy(
                processedSignalEvents = newlyProcessedKeys,
                openTrades = listOf(trade) + currentAccount.openTrades
            )
        )
        return trade
    }

    /**
     * مزامنة الصفقة النشطة بناءً على تطور الإشارة
     */
    private fun syncActiveSignalTradeInternal(activeTrade: PaperTrade, signal: Signal) {
        // Works in four stages (stop sync, break-even, partial close, full close) on a local copy
        // of the trade and a local key set. It ends with at most one account update; the trade is
        // matched by id inside the freshly read account.
        val currentAccount = _accountFlow.value
        val settings = currentAccount.autoTradingSettings
        val newEvents = mutableListOf<PaperTradeEvent>()
        // A mutable copy, so a key added by an earlier stage in this pass is visible to the later
        // stages.
        val newlyProcessedKeys = currentAccount.processedSignalEvents.toMutableSet()

        var updatedTrade = activeTrade
        var additionalBalance = 0.0

        // 1. مزامنة وقف الخسارة (SL) من الإشارة
        val sigSl = signal.sl.toDoubleOrNull()
        // The signal's SL is copied before the break-even step, so if both apply in one pass, the
        // break-even stop is the one that stays. Once break-even is used up, a signal SL that
        // would put the stop back behind entry is not copied.
        val beUsed = "${signal.id}_BE" in newlyProcessedKeys
        val behindEntry = sigSl != null && (if (activeTrade.isBuy) sigSl < activeTrade.entryPrice else sigSl > activeTrade.entryPrice)
        // A signal stop equal to the current stop adds no event, so repeated syncs with an
        // unchanged signal write nothing at this stage.
        if (sigSl != null && sigSl > 0 && sigSl != activeTrade.stopLoss && !(beUsed && behindEntry)) {
            newEvents.add(
                PaperTradeEvent(
                    type = TradeEventType.SL_MODIFIED,
                    timestamp = System.currentTimeMillis(),
                    price = sigSl,
                    lotSize = updatedTrade.remainingLotSize,
                    description = "تحديث وقف الخسارة من الإشارة لـ $sigSl"
                )
            )
            updatedTrade = updatedTrade.copy(stopLoss = sigSl)
        }

        // 2. إعداد نقل الوقاية (Break Even) للأمان
        val beTarget = settings.breakEvenTpTarget
        // breakEvenTpTarget is a 1-based target count compared with highestTpHit. For example, a
        // target of 2 fires once the signal reports TP2 or higher.
        if (settings.moveSlToBreakEven && signal.highestTpHit >= beTarget) {
            val beKey = "${signal.id}_BE"
            // The key is recorded even when the stop already sits at entry, so this stage runs at
            // most once per signal.
            if (!newlyProcessedKeys.contains(beKey)) {
                newlyProcessedKeys.add(beKey)
                val targetBeSl = updatedTrade.entryPrice
                if (updatedTrade.stopLoss != targetBeSl) {
                    newEvents.add(
                        PaperTradeEvent(
                            type = TradeEventType.BREAK_EVEN,
                            timestamp = System.currentTimeMillis(),
                            price = targetBeSl,
                            lotSize = updatedTrade.remainingLotSize,
                            description = "تحريك وقف الخسارة تلقائيًا لـ Break Even عند سعر الدخول $targetBeSl (عند وصول TP$beTarget)"
                        )
                    )
                    updatedTrade = updatedTrade.copy(stopLoss = targetBeSl)
                }
            }
        }

        // 3. جني الأرباح الجزئي (Partial Close) بنسبة معينة
        val partialTp = settings.partialCloseTpTarget
        // Example: 50% gives 0.5, 5% is raised to 0.1, and 150% is lowered to 1.0.
        val partialRatio = (settings.partialClosePercent / 100.0).coerceIn(0.1, 1.0)
        if (signal.highestTpHit >= partialTp) {
            val partialKey = "${signal.id}_PARTIAL_$partialTp"
            if (!newlyProcessedKeys.contains(partialKey)) {
                // The key is recorded before the size check. If the rounded lot falls outside the
                // allowed range, this partial stage is still treated as done.
                newlyProcessedKeys.add(partialKey)
                // Target numbers are 1-based, so target 2 reads tps[1]. If the list is shorter,
                // the trade's current price is used as the exit.
                val exitPriceForPartial = signal.tps.getOrNull(partialTp - 1) ?: updatedTrade.currentPrice
                
                // حجم اللوت المرجو جزئياً
                val rawLotSize = updatedTrade.remainingLotSize * partialRatio
                // نقرّب اللوت لخانتين عشريتين
                val closeLot = (Math.round(rawLotSize * 100.0) / 100.0)

                // Example: 0.10 lots at ratio 0.3 gives 0.03 after rounding to two decimals. At a
                // ratio of 1.0 closeLot equals the remaining lots, which fails the strict check,
                // so no partial close is made.
                if (closeLot > 0.0 && closeLot < updatedTrade.remainingLotSize) {
                    // تشغيل محرك الأرباح لحساب الربح المحقق للجزء المباع
                    val partialTestTrade = updatedTrade.copy(remainingLotSize = closeLot)
                    // The profit is computed on a copy whose remainingLotSize is set to closeLot,
                    // at the target price rather than the live price.
                    val realizedProfitPartial = partialTestTrade.calculateFloatingPnl(exitPriceForPartial)
                    additionalBalance += realizedProfitPartial

                    newEvents.add(
                        PaperTradeEvent(
                            type = TradeEventType.PARTIAL_CLOSE,
                            timestamp = System.currentTimeMillis(),
                            price = exitPriceForPartial,
                            lotSize = closeLot,
                            description = "تأمين أرباح (TP$partialTp): إغلاق جزئي ${settings.partialClosePercent.toInt()}% (${closeLot} Lot) بربح +$$realizedProfitPartial"
                        )
                    )

                    // The remainder is rounded again so repeated partials stay at two decimals,
                    // e.g. 0.10 - 0.03 gives 0.07.
                    val remainingAfterPartial = Math.round((updatedTrade.remainingLotSize - closeLot) * 100.0) / 100.0
                    updatedTrade = updatedTrade.copy(
                        remainingLotSize = remainingAfterPartial,
                        highestProcessedTpHit = partialTp,
                        realizedPnl = updatedTrade.realizedPnl + realizedProfitPartial,
                        status = TradeStatus.PARTIALLY_CLOSED
                    )
                }
            }
        }

        // 4. جني الأرباح الكلي أو إغلاق الصفقة عند هدف TP محدد (0 إذا لم يكن مفعلاً)
        val fullCloseTp = settings.fullCloseTpTarget
        // Closes either at the configured target number (0 turns this off) or when the signal
        // reports any of the three terminal statuses.
        val shouldFullyClose = (fullCloseTp > 0 && signal.highestTpHit >= fullCloseTp) || signal.status in listOf("COMPLETED", "SL_HIT", "CANCELLED")

        // The _FINAL key also blocks signals skipped before enabling, since that path records
        // _FINAL as well.
        if (shouldFullyClose && !newlyProcessedKeys.contains("${signal.id}_FINAL")) {
            newlyProcessedKeys.add("${signal.id}_FINAL")
            
            // سعر الإغلاق وتحديد سبب الإغلاق
            val exitPriceForFull = updatedTrade.currentPrice
            val remainingProfit = updatedTrade.calculateFloatingPnl(exitPriceForFull)
            additionalBalance += remainingProfit

            // A target-based close and any other non-SL, non-cancel status both map to CLOSED_TP.
            val closedStatus = when {
                signal.status == "SL_HIT" -> TradeStatus.CLOSED_SL
                signal.status == "CANCELLED" -> TradeStatus.CANCELLED
                fullCloseTp > 0 && signal.highestTpHit >= fullCloseTp -> TradeStatus.CLOSED_TP
                else -> TradeStatus.CLOSED_TP
            }

            val eventType = if (signal.status == "SL_HIT") TradeEventType.SL_HIT else TradeEventType.CLOSED

            newEvents.add(
                PaperTradeEvent(
                    type = eventType,
                    timestamp = System.currentTimeMillis(),
                    price = exitPriceForFull,
                    lotSize = updatedTrade.remainingLotSize,
                    description = if (fullCloseTp > 0 && signal.highestTpHit >= fullCloseTp) {
                        "إغلاق كلي للصفقة تلقائيًا عند الهدف المخصص TP$fullCloseTp بسعر $exitPriceForFull"
                    } else {
                        "إغلاق كلي للصفقة من الإشارة (${signal.status}) بسعر $exitPriceForFull"
                    }
                )
            )

            // The events gathered in this pass are appended here, because this branch returns
            // before the open-trade update below.
            val closedTrade = updatedTrade.copy(
                remainingLotSize = 0.0,
                closePrice = exitPriceForFull,
                realizedPnl = updatedTrade.realizedPnl + remainingProfit,
                closedAt = System.currentTimeMillis(),
                status = closedStatus,
                events = updatedTrade.events + newEvents
            )

            // نقل الصفقة للمنتهية
            val newActive = currentAccount.openTrades.filter { it.id != activeTrade.id }
            // The trade is removed by id from the account read at the start of this function and
            // put first in the closed list.
            val newClosed = listOf(closedTrade) + currentAccount.closedTrades

            updateAccount(
                currentAccount.copy(
                    balance = currentAccount.balance + additionalBalance,
                    processedSignalEvents = newlyProcessedKeys,
                    openTrades = newActive,
                    closedTrades = newClosed
                )
            )
            // Returning skips the open-trade update, which would otherwise put the closed trade
            // back into openTrades.
            return
        }

        // تحديث الصفقة المفتوحة برصيدها ومراحلها المتكاملة
        if (newEvents.isNotEmpty() || additionalBalance != 0.0) {
            // An account update happens only if an event was added or the balance changed. Keys
            // added without either are not written.
            val openList = currentAccount.openTrades.map {
                if (it.id == updatedTrade.id) {
                    updatedTrade.copy(events = updatedTrade.events + newEvents)
                } else it
            }
            updateAccount(
                currentAccount.copy(
                    balance = currentAccount.balance + additionalBalance,
                    processedSignalEvents = newlyProcessedKeys,
                    openTrades = openList
                )
            )
        }
    }

    /**
     * معالجة نبضات سعر السوق اللايف القادمة وإغلاق الصفقات عند لمس SL النهائي أو TP النهائي
     */
    suspend fun processMarketPrice(symbol: String, livePrice: Double) = mutex.withLock {
        // The price is cached before the empty check, so signal entries can use it even when no
        // trade is open.
        livePricesCache[symbol] = livePrice
        val currentAccount = _accountFlow.value
        if (currentAccount.openTrades.isEmpty()) return@withLock

        var changed = false
        val remainingOpen = mutableListOf<PaperTrade>()
        val newClosed = mutableListOf<PaperTrade>()
        // This is the same key set the sync path uses, so a break-even or partial done here is not
        // repeated on the next signal sync, and the reverse.
        val newProcessedKeys = currentAccount.processedSignalEvents.toMutableSet()
        var addedBalance = 0.0

        for (openTrade in currentAccount.openTrades) {
            // A trade matches when its symbol equals the tick's symbol ignoring case and slashes.
            // So an "XAUUSD" tick updates an "XAU/USD" trade, and a "GBP/USD" tick leaves an
            // "EUR/GBP" trade alone.
            var trade = openTrade
            // التحقق من التطابق مع الرمز المحدث
            if (trade.symbol.replace("/", "").equals(symbol.replace("/", ""), ignoreCase = true)) {

                var resolvedStatus = trade.status
                var isFinished = false
                var closeExitPrice: Double? = null
                val tradeEvents = mutableListOf<PaperTradeEvent>()

                // التحقق من وقف الخسارة المدرج
                if (trade.stopLoss != null && trade.stopLoss > 0.0) {
                    // A buy closes at or below its stop, a sell at or above. The exit is the stop
                    // level, not the tick: a buy with stop 1.0800 hit by a tick of 1.0790 closes
                    // at 1.0800.
                    if (trade.isBuy && livePrice <= trade.stopLoss) {
                        isFinished = true
                        resolvedStatus = TradeStatus.CLOSED_SL
                        closeExitPrice = trade.stopLoss
                    } else if (!trade.isBuy && livePrice >= trade.stopLoss) {
                        isFinished = true
                        resolvedStatus = TradeStatus.CLOSED_SL
                        closeExitPrice = trade.stopLoss
                    }
                }

                // The break-even, partial and target-close checks need a signalId. A trade without
                // one is only checked against its stop loss and take profit.
                val signalId = trade.signalId

                // مراقبة Break Even مباشرة من سعر السوق
                if (!isFinished && signalId != null && trade.tps.isNotEmpty() && currentAccount.autoTradingSettings.moveSlToBreakEven) {
                    val beTarget = currentAccount.autoTradingSettings.breakEvenTpTarget
                    // 1-based target index: breakEvenTpTarget 1 reads tps[0]. An index outside the
                    // list gives null, and the step is skipped.
                    val targetBeTpPrice = trade.tps.getOrNull(beTarget - 1)
                    
                    if (targetBeTpPrice != null && targetBeTpPrice > 0.0) {
                        val beKey = "${signalId}_BE"
                        if (!newProcessedKeys.contains(beKey)) {
                            // Example: for a buy with TP1 at 1.1000, a tick of 1.1005 counts as a
                            // hit; for a sell, price has to be at or below the target.
                            val isTpHitByLiveMarket = if (trade.isBuy) livePrice >= targetBeTpPrice else livePrice <= targetBeTpPrice
                            if (isTpHitByLiveMarket) {
                                // The stop check above has already run for this tick, so a stop
                                // just moved to entry is first tested on the next tick.
                                newProcessedKeys.add(beKey)
                                val reqBeSl = trade.entryPrice
                                if (trade.stopLoss != reqBeSl) {
                                    tradeEvents.add(
                                        PaperTradeEvent(
                                            type = TradeEventType.BREAK_EVEN,
                                            timestamp = System.currentTimeMillis(),
                                            price = reqBeSl,
                                            lotSize = trade.remainingLotSize,
                                            description = "تحريك وقف الخسارة تلقائيًا لـ Break Even عند $reqBeSl (عند وصول TP$beTarget)"
                                        )
                                    )
                                    // تحديث SL في الصفقة الحالية ومتابعة بقية الفحوصات عليها
                                    trade = trade.copy(stopLoss = reqBeSl)
                                }
                            }
                        }
                    }
                }

                // مراقبة جني الأرباح الجزئي المباشر (Partial Close) من سعر السوق في أثناء الإدارة الآلية
                if (!isFinished && signalId != null && trade.tps.isNotEmpty()) {
                    val partialTp = currentAccount.autoTradingSettings.partialCloseTpTarget
                    val partialTpPriceTarget = trade.tps.getOrNull(partialTp - 1)
                    
                    if (partialTpPriceTarget != null && partialTpPriceTarget > 0.0) {
                        val partialKey = "${signalId}_PARTIAL_$partialTp"
                        if (!newProcessedKeys.contains(partialKey)) {
                            // Same 1-based target lookup as break-even, with the same direction
                            // rule for buys and sells.
                            val isPartialTpHit = if (trade.isBuy) livePrice >= partialTpPriceTarget else livePrice <= partialTpPriceTarget
                            if (isPartialTpHit) {
                                // As in the sync path, the key is recorded before the lot-size
                                // check, so an out-of-range lot still marks this partial as done.
                                newProcessedKeys.add(partialKey)
                                val ratio = (currentAccount.autoTradingSettings.partialClosePercent / 100.0).coerceIn(0.1, 1.0)
                                val rawLots = trade.remainingLotSize * ratio
                                val closeLots = Math.round(rawLots * 100.0) / 100.0
                                // The exit for the partial is the target price itself, not
                                // livePrice, even when the tick has moved past it.
                                if (closeLots > 0 && closeLots < trade.remainingLotSize) {
                                    val testTrade = trade.copy(remainingLotSize = closeLots)
                                    val partialProfit = testTrade.calculateFloatingPnl(partialTpPriceTarget)
                                    addedBalance += partialProfit
                                    // The remainder is rounded to two decimals, as in the sync
                                    // path.
                                    val updatedLots = Math.round((trade.remainingLotSize - closeLots) * 100.0) / 100.0
                                    
                                    tradeEvents.add(
                                        PaperTradeEvent(
                                            type = TradeEventType.PARTIAL_CLOSE,
                                            timestamp = System.currentTimeMillis(),
                                            price = partialTpPriceTarget,
                                            lotSize = closeLots,
                                            description = "تأمين أرباح بسعر السوق (TP$partialTp): إغلاق جزئي $closeLots Lot بربح +$$partialProfit"
                                        )
                                    )
                                    
                                    trade = trade.copy(
                                        remainingLotSize = updatedLots,
                                        highestProcessedTpHit = partialTp,
                                        realizedPnl = trade.realizedPnl + partialProfit,
                                        status = TradeStatus.PARTIALLY_CLOSED
                                    )
                                }
                            }
                        }
                    }
                }

                // مراقبة الجني الكلي عند الهدف المحدد مباشرة من السوق
                val fullCloseTp = currentAccount.autoTradingSettings.fullCloseTpTarget
                // A full-close target of 0 disables this check. Otherwise it uses the same 1-based
                // index and direction rule as the stages above.
                if (!isFinished && signalId != null && trade.tps.isNotEmpty() && fullCloseTp > 0) {
                    val fullCloseTpIndex = fullCloseTp - 1
                    val fullCloseTpPrice = trade.tps.getOrNull(fullCloseTpIndex)
                    if (fullCloseTpPrice != null && fullCloseTpPrice > 0.0) {
                        val isFullCloseTpHit = if (trade.isBuy) livePrice >= fullCloseTpPrice else livePrice <= fullCloseTpPrice
                        if (isFullCloseTpHit) {
                            isFinished = true
                            resolvedStatus = TradeStatus.CLOSED_TP
                            // Closing at the chosen target means the trade's own takeProfit below
                            // is not checked in this tick.
                            closeExitPrice = fullCloseTpPrice
                        }
                    }
                }

                // مراقبة TP النهائي للصفقة
                if (!isFinished && trade.takeProfit != null && trade.takeProfit > 0.0) {
                    // For signal trades takeProfit is the last target, so this covers a final
                    // target that lies beyond the configured full-close target.
                    if (trade.isBuy && livePrice >= trade.takeProfit) {
                        isFinished = true
                        resolvedStatus = TradeStatus.CLOSED_TP
                        closeExitPrice = trade.takeProfit
                    } else if (!trade.isBuy && livePrice <= trade.takeProfit) {
                        isFinished = true
                        resolvedStatus = TradeStatus.CLOSED_TP
                        closeExitPrice = trade.takeProfit
                    }
                }

                if (isFinished && closeExitPrice != null) {
                    // The lots closed are whatever is left after any partial in this same tick,
                    // and profit is taken at the chosen exit price.
                    val finalLotsToClose = trade.remainingLotSize
                    val finalProfitChunk = trade.calculateFloatingPnl(closeExitPrice)
                    addedBalance += finalProfitChunk

                    tradeEvents.add(
                        PaperTradeEvent(
                            type = if (resolvedStatus == TradeStatus.CLOSED_SL) TradeEventType.SL_HIT else TradeEventType.CLOSED,
                            timestamp = System.currentTimeMillis(),
                            price = closeExitPrice,
                            lotSize = finalLotsToClose,
                            description = "إغلاق تلقائي بحركة السعر المباشرة ($resolvedStatus)"
                        )
                    )

                    // Break-even and partial events from this tick are kept on the closed trade
                    // ahead of the closing event.
                    val closedTrade = trade.copy(
                        remainingLotSize = 0.0,
                        currentPrice = closeExitPrice,
                        closePrice = closeExitPrice,
                        realizedPnl = trade.realizedPnl + finalProfitChunk,
                        closedAt = System.currentTimeMillis(),
                        status = resolvedStatus,
                        events = trade.events + tradeEvents
                    )
                    // Trades closed in one tick keep their open-list order and are placed ahead of
                    // older closed trades.
                    newClosed.add(closedTrade)
                    changed = true
                } else {
                    // A trade with an unchanged price and no events is reused as is. If no trade
                    // changes, changed stays false and no identical account is published.
                    if (livePrice != trade.currentPrice || tradeEvents.isNotEmpty()) {
                        changed = true
                        val updateOpen = trade.copy(
                            currentPrice = livePrice,
                            events = trade.events + tradeEvents
                        )
                        remainingOpen.add(updateOpen)
                    } else {
                        remainingOpen.add(trade)
                    }
                }

            } else {
                // Trades on other symbols pass through untouched and keep their place in the list.
                remainingOpen.add(trade)
            }
        }

        if (changed) {
            updateAccount(
                currentAccount.copy(
                    balance = currentAccount.balance + addedBalance,
                    processedSignalEvents = newProcessedKeys,
                    openTrades = remainingOpen,
                    closedTrades = newClosed + currentAccount.closedTrades
                )
            )
        }
    }

    /**
     * إغلاق الصفقة اليدوي
     */
    suspend fun closeTradeManual(tradeId: String, closePrice: Double): Boolean = mutex.withLock {
        val currentAccount = _accountFlow.value
        // An unknown id, or an id of an already closed trade, returns false and changes nothing.
        val targetTrade = currentAccount.openTrades.find { it.id == tradeId } ?: return@withLock false

        // Profit is for the remaining lots only. Partial profits were already added to the balance
        // when they were taken, so only this amount is added now.
        val finalProfit = targetTrade.calculateFloatingPnl(closePrice)
        val closeEvent = PaperTradeEvent(
            type = TradeEventType.CLOSED,
            timestamp = System.currentTimeMillis(),
            price = closePrice,
            lotSize = targetTrade.remainingLotSize,
            description = "إغلاق يدوي من قبل المستخدم بسعر $closePrice"
        )

        val closedTrade = targetTrade.copy(
            remainingLotSize = 0.0,
            currentPrice = closePrice,
            closePrice = closePrice,
            realizedPnl = targetTrade.realizedPnl + finalProfit,
            closedAt = System.currentTimeMillis(),
            status = TradeStatus.CLOSED_MANUAL,
            events = targetTrade.events + closeEvent
        )

        val newOpen = currentAccount.openTrades.filter { it.id != tradeId }
        val newClosed = listOf(closedTrade) + currentAccount.closedTrades

        // processedSignalEvents is left as it was, so a manually closed signal trade is not
        // reimported, because its _OPEN key is still present.
        updateAccount(
            currentAccount.copy(
                balance = currentAccount.balance + finalProfit,
                openTrades = newOpen,
                closedTrades = newClosed
            )
        )
        // true becomes the function's return value.
        true
    }

    /**
     * إعادة تعيين الحساب الرقمي بالكامل
     * يقوم بمسح السجلات القديمة والأرباح المسجلة والبدء برصيد تجريبي نظيف
     */
    suspend fun resetAccount(newBalance: Double = 10_000.0, currentSignalIds: Set<String> = emptySet()) = mutex.withLock {
        // عند التصفير، نعلّم مفاتيح الإشارات المحملة حالياً كمعالجة
        // لضمان عدم إعادة فتح الصفقات القديمة واحدة تلو الأخرى ومنع التكرار
        val initializedKeys = mutableSetOf<String>()
        // Recording _OPEN and _FINAL for every given id keeps processSignalList from reopening
        // those signals after the trade lists are cleared.
        for (id in currentSignalIds) {
            initializedKeys.add("${id}_OPEN")
            initializedKeys.add("${id}_FINAL")
            initializedKeys.add("${id}_TP1")
            initializedKeys.add("${id}_TP2")
            initializedKeys.add("${id}_TP3")
            initializedKeys.add("${id}_TP4")
        }

        // autoTradingSettings is not passed, so the PaperAccount default replaces the previous
        // settings. The enabled flag is kept, and the enable time restarts at now.
        val resetAccount = PaperAccount(
            balance = newBalance,
            initialBalance = newBalance,
            openTrades = emptyList(),
            closedTrades = emptyList(),
            processedSignalEvents = initializedKeys,
            isAutoTradingEnabled = _accountFlow.value.isAutoTradingEnabled,
            autoTradingEnabledAt = System.currentTimeMillis()
        )
        // The price cache is not cleared here, so later MARKET_PRICE entries can still use prices
        // from before the reset.
        updateAccount(resetAccount)
    }

    // The first match wins, so order matters: "EURGBP" becomes "EUR/USD", "GBPJPY" becomes
    // "GBP/USD" and "XAUEUR" becomes "XAU/USD". A pair matching none of them is returned
    // unchanged.
    private fun parsedSymbolFormatted(pair: String): String {
        return when {
            pair.contains("XAU", ignoreCase = true) || pair.contains("GOLD", ignoreCase = true) -> "XAU/USD"
            pair.contains("EUR", ignoreCase = true) -> "EUR/USD"
            pair.contains("GBP", ignoreCase = true) -> "GBP/USD"
            pair.contains("BTC", ignoreCase = true) -> "BTC/USD"
            else -> pair
        }
    }

    // The flow is set first, then the callback runs synchronously, still inside the caller's
    // mutex.
    private fun updateAccount(account: PaperAccount) {
        _accountFlow.value = account
        onAccountUpdated(account)
    }
}
