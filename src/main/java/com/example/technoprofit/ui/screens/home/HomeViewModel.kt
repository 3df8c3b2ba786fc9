package com.example.technoprofit.ui.screens.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.BuildConfig
import com.example.technoprofit.data.model.InfinityAssistantData
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.model.YoutubeVideo
import com.example.technoprofit.data.remote.FirebaseMarketUpdateService
import com.example.technoprofit.data.remote.FirebaseSignalService
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.data.remote.GoldPriceServiceImpl
import com.example.technoprofit.data.remote.YouTubeServiceImpl
import com.example.technoprofit.data.remote.toInfinityAssistantData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Home feed state. Gold price and videos come over HTTP (refreshContent); the latest signal,
 * market sentiment, the gold technical table, the Infinity assistant and the user's plan are live
 * database listeners that run between startObserving and stopObserving.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences("techno_settings", android.content.Context.MODE_PRIVATE)
    private val youTubeService = YouTubeServiceImpl(BuildConfig.YOUTUBE_API_KEY)
    private val goldPriceService = GoldPriceServiceImpl()
    private val signalService = FirebaseSignalService()
    private val marketUpdateService = FirebaseMarketUpdateService()
    private val userService = FirebaseUserService()
    private val database = FirebaseDatabase.getInstance()

    private val _uiState = MutableStateFlow(HomeUiState(notificationsEnabled = prefs.getBoolean("notifications_enabled", true)))
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val _latestLongVideo = MutableStateFlow<YoutubeVideo?>(null)
    val latestLongVideo: StateFlow<YoutubeVideo?> = _latestLongVideo.asStateFlow()

    private val _latestShorts = MutableStateFlow<List<YoutubeVideo>>(emptyList())
    val latestShorts: StateFlow<List<YoutubeVideo>> = _latestShorts.asStateFlow()

    private val _latestSignal = MutableStateFlow<Signal?>(null)
    val latestSignal: StateFlow<Signal?> = _latestSignal.asStateFlow()

    private val _infinityAssistantData = MutableStateFlow(InfinityAssistantData())
    val infinityAssistantData: StateFlow<InfinityAssistantData> = _infinityAssistantData.asStateFlow()

    private val observers = mutableListOf<Job>()
    private val listeners = mutableListOf<Pair<com.google.firebase.database.Query, ValueEventListener>>()
    private var infinityListener: Pair<com.google.firebase.database.Query, ValueEventListener>? = null
    private var infinitySymbol = "XAUUSD"

    init {
        val user = FirebaseAuth.getInstance().currentUser
        user?.displayName?.takeIf { it.isNotBlank() }?.let { name -> _uiState.update { it.copy(userName = name) } }
        // The daily AI report opens once a day, unless the user turned it off in the profile.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (prefs.getBoolean("show_ai_gold_report", true) && prefs.getString("ai_report_shown_day", null) != today) {
            prefs.edit().putString("ai_report_shown_day", today).apply()
            _uiState.update { it.copy(showAiReportDialog = true) }
        }
        refreshContent(false)
    }

    /** Attaches the live listeners; a second call while they run does nothing. */
    fun startObserving() {
        if (observers.isNotEmpty()) return
        observers += viewModelScope.launch {
            signalService.getLatestSignalFlow().catch { }.collect { _latestSignal.value = it }
        }
        observers += viewModelScope.launch {
            marketUpdateService.getMarketUpdateFlow().catch { }.collect { update ->
                _uiState.update {
                    it.copy(
                        aiSummary = update.summary.ifBlank { it.aiSummary },
                        aiTrend = update.trend,
                        buySentiment = update.buySentiment,
                        sellSentiment = update.sellSentiment
                    )
                }
            }
        }
        FirebaseAuth.getInstance().currentUser?.uid?.let { uid ->
            observers += viewModelScope.launch {
                userService.observeUserData(uid).catch { }.collect { user ->
                    if (user == null) return@collect
                    _uiState.update {
                        it.copy(
                            userName = user.name.ifBlank { it.userName },
                            isVip = user.isVipActive,
                            isUltimate = user.isUltimateActive,
                            planNameAr = user.planNameAr,
                            vipUntil = user.vipUntil
                        )
                    }
                }
            }
        }
        listen(database.getReference("new_technicals/XAUUSD/1/timeframes")) { snapshot ->
            val rows = snapshot.children.map { tf ->
                GoldTechnicalRow(
                    timeframe = tf.key ?: "",
                    oscillators = tf.child("oscillators").value?.toString() ?: "Neutral",
                    summary = tf.child("summary").value?.toString() ?: "Neutral",
                    movingAverages = tf.child("movingAverages").value?.toString() ?: "Neutral",
                    confidence = tf.child("confidence").value?.toString()?.let { "$it%" } ?: "—",
                    volatility = tf.child("volatility").value?.toString() ?: "Normal"
                )
            }
            _uiState.update { it.copy(goldTechnicalSummary = rows) }
        }.also { listeners += it }
        observeInfinity()
    }

    fun stopObserving() {
        observers.forEach { it.cancel() }
        observers.clear()
        listeners.forEach { (query, listener) -> query.removeEventListener(listener) }
        listeners.clear()
        infinityListener?.let { (query, listener) -> query.removeEventListener(listener) }
        infinityListener = null
    }

    /** Reloads the gold price and, when forced or not yet loaded, the channel's videos. */
    fun refreshContent(force: Boolean) {
        if (force) _uiState.update { it.copy(isRefreshing = true) }
        viewModelScope.launch {
            val price = goldPriceService.getLatestGoldPrice()
            _uiState.update { it.copy(goldPrice = price) }
            if (force || _latestLongVideo.value == null) {
                try {
                    val videos = youTubeService.getHomeVideos(CHANNEL_HANDLE)
                    _latestLongVideo.value = videos.longVideo
                    _latestShorts.value = videos.shorts
                    _uiState.update { it.copy(isVideoContentUnavailable = false) }
                } catch (e: Exception) {
                    _uiState.update { it.copy(isVideoContentUnavailable = _latestLongVideo.value == null) }
                }
            }
            _uiState.update { it.copy(isRefreshing = false) }
        }
    }

    fun dismissAiReportDialog() {
        _uiState.update { it.copy(showAiReportDialog = false) }
    }

    /** Same switch as the profile screen: prefs plus the signals topic. */
    fun toggleNotifications() {
        val newVal = !_uiState.value.notificationsEnabled
        _uiState.update { it.copy(notificationsEnabled = newVal) }
        prefs.edit().putBoolean("notifications_enabled", newVal).apply()
        if (newVal) FirebaseMessaging.getInstance().subscribeToTopic("all_signals")
        else FirebaseMessaging.getInstance().unsubscribeFromTopic("all_signals")
    }

    /** Switches the Infinity assistant card to another symbol (XAUUSD, BTCUSDT). */
    fun selectInfinitySymbol(symbol: String) {
        val clean = symbol.replace("/", "").replace(":", "").uppercase()
        if (clean == infinitySymbol) return
        infinitySymbol = clean
        _infinityAssistantData.value = InfinityAssistantData(symbol = clean)
        if (observers.isNotEmpty()) observeInfinity()
    }

    private fun observeInfinity() {
        infinityListener?.let { (query, listener) -> query.removeEventListener(listener) }
        val symbol = infinitySymbol
        infinityListener = listen(database.getReference("infinity_assistant/$symbol")) { snapshot ->
            if (snapshot.exists()) _infinityAssistantData.value = snapshot.toInfinityAssistantData(symbol)
        }
    }

    private fun listen(
        query: com.google.firebase.database.Query,
        onData: (DataSnapshot) -> Unit
    ): Pair<com.google.firebase.database.Query, ValueEventListener> {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = onData(snapshot)
            override fun onCancelled(error: DatabaseError) {}
        }
        query.addValueEventListener(listener)
        return query to listener
    }

    override fun onCleared() {
        stopObserving()
        super.onCleared()
    }

    private companion object {
        const val CHANNEL_HANDLE = "@TechnoProfit"
    }
}
