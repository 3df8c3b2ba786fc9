/*
 * Drives a paper-trading screen by merging a simulated account, live market prices and user input
 * into one PaperTradingUiState flow. Prices come from two sources: a Firebase listener for gold,
 * and a loop that polls MarketPriceService every two seconds. Each price is passed first to
 * repository.processMarketPrice and PriceAlertEngine. Only then is it written into availableAssets
 * and currentPrice. Trade actions read the current state snapshot and call the repository in
 * viewModelScope, then post a message that the UI clears through clearMessage.
 */
package com.example.technoprofit.ui.screens.papertrading

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.model.AutoTradingSettings
import com.example.technoprofit.data.model.PaperTrade
import com.example.technoprofit.data.remote.FirebaseSignalService
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.data.remote.MarketPriceService
import com.example.technoprofit.data.repository.PaperTradingRepository
import com.example.technoprofit.service.PriceAlertEngine
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PaperTradingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Shared repository instance whose accountFlow is mirrored into uiState.account; trade, reset
     * and auto-trading calls all go through it.
     */
    private val repository = PaperTradingRepository.getInstance(application)
    private val livePriceService = MarketPriceService()
    private val userService = FirebaseUserService()
    private val auth = FirebaseAuth.getInstance()

    private val _uiState = MutableStateFlow(PaperTradingUiState())
    val uiState: StateFlow<PaperTradingUiState> = _uiState.asStateFlow()

    /**
     * Formats lastUpdateTime for both price sources; it is only used from viewModelScope
     * coroutines, which run on the main dispatcher.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    private val goldPriceRef = FirebaseDatabase.getInstance().getReference("new_technicals/XAUUSD/1")
    /**
     * Kept so onCleared can detach the same listener that observeFirebaseGoldPrice registered.
     */
    private var goldPriceListener: ValueEventListener? = null

    /**
     * All three feeds start as soon as the ViewModel is created; viewModelScope stops the two
     * coroutine feeds when it is cleared.
     */
    init {
        observeAccount()
        observeFirebaseGoldPrice()
        startLivePricesTicker()
    }

    private fun observeAccount() {
        viewModelScope.launch {
            // collectLatest replaces the account in state on every emission, so account-dependent
            // logic such as toggleAutoTrading reads the newest account.
            repository.accountFlow.collectLatest { account ->
                _uiState.update { it.copy(account = account) }
            }
        }
    }

    private fun observeFirebaseGoldPrice() {
        goldPriceListener = goldPriceRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (!snapshot.exists()) return
                
                // Prefers a top-level livePrice child and falls back to advancedMetrics/livePrice;
                // if neither exists, the update is ignored.
                val rawPriceValue = snapshot.child("livePrice").value ?: snapshot.child("advancedMetrics/livePrice").value
                if (rawPriceValue != null) {
                    // Strips currency signs and thousands separators before parsing, e.g.
                    // "$2,351.40" becomes 2351.4; zero, negative or unparseable values are
                    // dropped.
                    val priceStr = rawPriceValue.toString()
                        .replace("$", "")
                        .replace(",", "")
                    
                    val price = priceStr.toDoubleOrNull()
                    if (price != null && price > 0.0) {
                        viewModelScope.launch {
                            // Process price updates on active trades
                            repository.processMarketPrice("XAU/USD", price)
                            PriceAlertEngine.checkPriceTicks(getApplication<Application>(), "XAU/USD", price)
                            
                            // Only XAU/USD entries change here; currentPrice follows only when
                            // gold is the selected symbol, so other selections keep their price.
                            _uiState.update { currentState ->
                                val updatedAssets = currentState.availableAssets.map { asset ->
                                    if (asset.symbol == "XAU/USD") asset.copy(currentPrice = price) else asset
                                }
                                val newCurrentPrice = if (currentState.selectedSymbol == "XAU/USD") price else currentState.currentPrice
                                currentState.copy(
                                    availableAssets = updatedAssets,
                                    currentPrice = newCurrentPrice,
                                    lastUpdateTime = timeFormat.format(Date())
                                )
                            }
                        }
                    }
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun startLivePricesTicker() {
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled; the delay at the bottom is the suspension
            // point that lets cancellation stop the loop.
            while (true) {
                try {
                    val symbolPrices = mutableMapOf<String, Double>()
                    // Feed names are translated below into the display symbols used by
                    // availableAssets and selectedSymbol; any feed without a mapping keeps its own
                    // name.
                    val subSymbols = listOf("XAUUSD", "EURUSD", "GBPUSD", "BTCUSDT")
                    for (sub in subSymbols) {
                        val info = livePriceService.getPriceFor(sub)
                        if (info != null) {
                            val target = when (sub) {
                                "XAUUSD" -> "XAU/USD"
                                "BTCUSDT" -> "BTC/USD"
                                "EURUSD" -> "EUR/USD"
                                "GBPUSD" -> "GBP/USD"
                                else -> sub
                            }
                            // Uses rawPrice when positive, otherwise parses the price text without
                            // commas; if both fail, continue skips just this symbol for this
                            // round.
                            val value = info.rawPrice.takeIf { it > 0 } ?: info.price.replace(",", "").toDoubleOrNull() ?: continue
                            symbolPrices[target] = value
                        }
                    }
                    
                    val formattedTime = timeFormat.format(Date())
                    // When no symbol produced a price, only the timestamp moves, so the screen
                    // still shows that a poll happened.
                    if (symbolPrices.isEmpty()) {
                        _uiState.update { it.copy(lastUpdateTime = formattedTime) }
                    } else {
                        // Repository processing and alert checks run for every fetched price
                        // before the UI state is updated.
                        for ((symbol, priceValue) in symbolPrices) {
                            repository.processMarketPrice(symbol, priceValue)
                            PriceAlertEngine.checkPriceTicks(getApplication<Application>(), symbol, priceValue)
                        }
                        
                        _uiState.update { currentState ->
                            val updatedAssets = currentState.availableAssets.map { asset ->
                                val newValue = symbolPrices[asset.symbol]
                                if (newValue != null) asset.copy(currentPrice = newValue) else asset
                            }
                            // The selected symbol takes its fresh price if one was fetched this
                            // round; otherwise the previous currentPrice stays.
                            val newCurrentPrice = symbolPrices[currentState.selectedSymbol] ?: currentState.currentPrice
                            currentState.copy(
                                availableAssets = updatedAssets,
                                currentPrice = newCurrentPrice,
                                lastUpdateTime = formattedTime
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Skip this round and retry after the delay
                }
                delay(2000) // Live poll updates every 2 seconds
            }
        }
    }

    fun toggleAutoTrading() {
        viewModelScope.launch {
            // With no signed-in user, user is null and access can only come from the email check,
            // which also fails without a user.
            val user = auth.currentUser?.uid?.let { userService.getUserData(it) }
            // Access is granted for an active VIP flag, the ADMIN role, or a signed-in email equal
            // to one fixed value; anything else opens the upgrade dialog instead of toggling.
            val hasVipAccess = user?.isVipActive == true || user?.role == "ADMIN" || auth.currentUser?.email == "owner@app.example"
            
            if (!hasVipAccess) {
                // Trigger premium upgrade dialog!
                _uiState.update { it.copy(showUpgradeDialog = true) }
                return@launch
            }
            
            // The new status is the inverse of the account currently held in uiState, which comes
            // from repository.accountFlow.
            val isEnabled = _uiState.value.account.isAutoTradingEnabled
            val newStatus = !isEnabled
            repository.setAutoTradingEnabled(newStatus)
            
            _uiState.update { 
                it.copy(
                    message = if (newStatus) "🟢 تم تفعيل التداول التلقائي للاستجابة لإشارات TP Investing" else "⚪ تم إيقاف التداول التلقائي"
                ) 
            }
        }
    }

    fun dismissUpgradeDialog() {
        _uiState.update { it.copy(showUpgradeDialog = false) }
    }

    fun updateAutoTradingSettings(settings: AutoTradingSettings) {
        viewModelScope.launch {
            repository.updateAutoTradingSettings(settings)
            _uiState.update { it.copy(message = "تم حفظ إعدادات التداول التلقائي والتأمين بنجاح ⚙️") }
        }
    }

    /**
     * Resets stop-loss and take-profit, both values and text, because levels from the previous
     * symbol don't apply to the new one.
     */
    fun selectSymbol(symbol: String) {
        val asset = _uiState.value.availableAssets.firstOrNull { it.symbol == symbol }
        // If the symbol isn't in availableAssets, currentPrice falls back to 2500.0.
        val price = asset?.currentPrice ?: 2500.0
        _uiState.update { 
            it.copy(
                selectedSymbol = symbol,
                currentPrice = price,
                stopLossValue = 0.0,
                takeProfitValue = 0.0,
                stopLossInput = "",
                takeProfitInput = ""
            ) 
        }
    }

    fun setLotSize(size: Double) {
        // Clamps to 0.01..50, then rounds to two decimals: 1.239 → 1.24, 0.001 → 0.01, 80 → 50.
        val cleaned = Math.round(size.coerceIn(0.01, 50.0) * 100) / 100.0
        _uiState.update { it.copy(lotSize = cleaned) }
    }

    fun adjustSl(delta: Double) {
        _uiState.update { state ->
            val symbol = state.selectedSymbol
            // Step size per tap depends on the symbol: 1.0 for gold, 50.0 for BTC and 0.0005 for
            // everything else.
            val multiplier = if (symbol.contains("XAU")) 1.0 
                             else if (symbol.contains("BTC")) 50.0 
                             else 0.0005
            
            // An unset level (0.0) starts from the market price. Example: gold at 2350.0 with
            // delta 1 gives 2351.0 and text "2351.00".
            val currentVal = state.stopLossValue.takeIf { it > 0.0 } ?: state.currentPrice
            val newValue = (currentVal + delta * multiplier).coerceAtLeast(0.0)
            state.copy(
                stopLossValue = newValue,
                stopLossInput = if (newValue > 0.0) String.format(Locale.US, "%.2f", newValue) else ""
            )
        }
    }

    fun adjustTp(delta: Double) {
        _uiState.update { state ->
            val symbol = state.selectedSymbol
            val multiplier = if (symbol.contains("XAU")) 1.0 
                             else if (symbol.contains("BTC")) 50.0 
                             else 0.0005
            
            // Same stepping as adjustSl: an unset take-profit starts from currentPrice, moves by
            // delta times the symbol multiplier, and never goes below 0.0.
            val currentVal = state.takeProfitValue.takeIf { it > 0.0 } ?: state.currentPrice
            val newValue = (currentVal + delta * multiplier).coerceAtLeast(0.0)
            state.copy(
                takeProfitValue = newValue,
                takeProfitInput = if (newValue > 0.0) String.format(Locale.US, "%.2f", newValue) else ""
            )
        }
    }

    fun setStopLossInput(value: String) {
        // Unparseable text such as "" or "1.2.3" stores 0.0, which adjustSl treats as unset and
        // executeTrade ignores in favour of the text.
        val doubleVal = value.toDoubleOrNull() ?: 0.0
        _uiState.update { it.copy(stopLossInput = value, stopLossValue = doubleVal) }
    }

    fun setTakeProfitInput(value: String) {
        val doubleVal = value.toDoubleOrNull() ?: 0.0
        _uiState.update { it.copy(takeProfitInput = value, takeProfitValue = doubleVal) }
    }

    fun setSelectedTab(index: Int) {
        _uiState.update { it.copy(selectedTab = index) }
    }

    fun executeTrade(isBuy: Boolean) {
        // The snapshot is taken before launching, so the trade uses the symbol, lot size and price
        // shown at the moment of the tap.
        val state = _uiState.value
        // A positive stored value is sent first, as the steppers keep it unrounded; otherwise
        // parseable text is sent as is, even "0", else null means no level.
        val sl = state.stopLossValue.takeIf { it > 0.0 } ?: state.stopLossInput.toDoubleOrNull()
        val tp = state.takeProfitValue.takeIf { it > 0.0 } ?: state.takeProfitInput.toDoubleOrNull()
        
        viewModelScope.launch {
            // isSubmitting is set inside the coroutine and cleared after openManualTrade returns;
            // it stays true if that call throws.
            _uiState.update { it.copy(isSubmitting = true) }
            repository.openManualTrade(
                symbol = state.selectedSymbol,
                isBuy = isBuy,
                lotSize = state.lotSize,
                entryPrice = state.currentPrice,
                stopLoss = sl,
                takeProfit = tp
            )
            // After opening, the UI jumps to tab index 1 and shows a buy or sell confirmation.
            _uiState.update { 
                it.copy(
                    selectedTab = 1, // Switch to open positions tab
                    isSubmitting = false, 
                    message = if (isBuy) "تم فتح صفقة شراء بنجاح! 📈" else "تم فتح صفقة بيع بنجاح! 📉"
                ) 
            }
        }
    }

    fun closeTrade(trade: PaperTrade) {
        val matchingAsset = _uiState.value.availableAssets.firstOrNull { it.symbol == trade.symbol }
        // Closes at the latest polled price for the symbol, falling back to the trade's own stored
        // price if the symbol isn't listed.
        val freshPrice = matchingAsset?.currentPrice ?: trade.currentPrice
        viewModelScope.launch {
            repository.closeTradeManual(trade.id, freshPrice)
            _uiState.update { it.copy(message = "تم إغلاق الصفقة بنجاح ✨") }
        }
    }

    fun resetAccount(newBalance: Double = 10000.0) {
        viewModelScope.launch {
            val signalService = FirebaseSignalService()
            // Takes only the first emission of the signals flow; any failure there yields an empty
            // list, and the reset still proceeds.
            val latestSignals = try {
                signalService.getSignalsFlow().first()
            } catch (e: Exception) {
                emptyList()
            }
            // Blank ids are dropped and duplicates collapse in the set before being handed to
            // repository.resetAccount.
            val processedSignalIds = latestSignals.map { it.id }.filter { it.isNotBlank() }.toSet()
            repository.resetAccount(newBalance, processedSignalIds)
            // Balance is shown with grouping and no decimals, e.g. 10000.0 becomes "$10,000".
            _uiState.update { it.copy(message = "تم إعادة ضبط الحساب التجريبي بنجاح برصيد $${String.format(Locale.US, "%,.0f", newBalance)} 🔄") }
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    override fun onCleared() {
        // Detaches the gold listener; without this, Firebase would keep calling into a cleared
        // ViewModel.
        goldPriceListener?.let(goldPriceRef::removeEventListener)
    }
}
