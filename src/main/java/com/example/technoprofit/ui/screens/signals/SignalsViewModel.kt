/*
 * Turns the live signal stream, the archived daily tallies and the signed-in user's VIP flag into
 * one SignalsUiState. The signals flow is shared eagerly and split into free and VIP lists.
 * Whenever signals or archived changes, updateStats recomputes the day, week and month stats under
 * the selected asset filter. Because the filter is read from uiState rather than combined as a
 * source, selectAssetFilter has to rerun updateStats itself. A failing signal or user stream falls
 * back to an empty list or to no update at all.
 */
package com.example.technoprofit.ui.screens.signals

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.remote.FirebaseSignalService
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.data.remote.SignalArchiver
import com.google.firebase.auth.FirebaseAuth
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Signals from FirebaseSignalService (free = not VIP, VIP = timeframe-1 signals), the archive
 * tallies of SignalArchiver, and the user's VIP flag. Stats of each period are the tally of the
 * live signals dated in it plus the archived days in it, both limited to the selected asset.
 */
class SignalsViewModel : ViewModel() {
    private val signalService = FirebaseSignalService()
    private val userService = FirebaseUserService()

    private val _uiState = MutableStateFlow(SignalsUiState())
    val uiState: StateFlow<SignalsUiState> = _uiState.asStateFlow()

    /**
     * It is started eagerly so that signals.value is current when selectAssetFilter reads it. An
     * error in the remote flow ends it with one empty list instead of cancelling viewModelScope.
     */
    val signals: StateFlow<List<Signal>> = signalService.getSignalsFlow()
        .catch { emit(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val freeSignals: StateFlow<List<Signal>> = signals.map { list -> list.filter { !it.isVip } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val vipSignals: StateFlow<List<Signal>> = signals.map { list -> list.filter { it.isVip } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * This starts as an empty Archived, so the first stats pass counts live signals only. The
     * combine below reruns it once loadArchived returns.
     */
    private val _archived = MutableStateFlow(SignalArchiver.Archived())
    val archived: StateFlow<SignalArchiver.Archived> = _archived.asStateFlow()

    init {
        viewModelScope.launch { _archived.value = SignalArchiver.loadArchived() }
        viewModelScope.launch {
            // Both sources are StateFlows, so combine fires at once with their initial values and
            // then again on every change of either one.
            combine(signals, archived) { signalList, archive -> signalList to archive }.collect { (signalList, archive) -> updateStats(signalList, archive) }
        }
        // The uid is read once, so the observed user is fixed for this model's lifetime. With no
        // user the empty flow never emits, and isUserVip keeps its default.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        viewModelScope.launch {
            (uid?.let { userService.observeUserData(it) } ?: emptyFlow())
                .catch { }
                .collect { user -> _uiState.update { it.copy(isUserVip = user?.isVipActive == true) } }
        }
    }

    /**
     * This only picks which of the already computed stats the screen shows. All three periods are
     * kept current, so nothing is recomputed here.
     */
    fun selectPeriod(period: StatsPeriod) {
        _uiState.update { it.copy(selectedPeriod = period) }
    }

    fun selectAssetFilter(filter: SignalAssetFilter) {
        _uiState.update { it.copy(selectedAssetFilter = filter) }
        // The filter is not one of the combined sources. Without this call the stats would keep
        // the old filter until the next signal or archive change.
        updateStats(signals.value, archived.value)
    }

    private fun updateStats(all: List<Signal>, archive: SignalArchiver.Archived) {
        val matches = _uiState.value.selectedAssetFilter.symbolMatcher
        val now = System.currentTimeMillis()
        // The month start moves the day start to day 1 of the same month in the default time zone
        // and keeps its time of day. For example, a day start on the 17th becomes the 1st.
        val dayStart = SignalArchiver.dayStartMs(now)
        val monthStart = Calendar.getInstance().apply {
            timeInMillis = dayStart
            set(Calendar.DAY_OF_MONTH, 1)
        }.timeInMillis
        // A signal whose signalDateMs is null is left out of every period. Archived days are
        // summed from the period start to Long.MAX_VALUE, so the upper bound stays open.
        fun stats(from: Long): DashboardStats {
            val live = all.filter { signal ->
                matches(signal.pair) && (SignalArchiver.signalDateMs(signal)?.let { it >= from } ?: false)
            }
            return (SignalArchiver.Tally.of(live) + archive.sumDays(from, Long.MAX_VALUE, matches)).toStats()
        }
        _uiState.update {
            it.copy(
                dailyStats = stats(dayStart),
                weeklyStats = stats(SignalArchiver.weekStartMs(now)),
                monthlyStats = stats(monthStart)
            )
        }
    }

    /**
     * successRate is a percentage: 7 wins out of 10 gives 70f. A zero total, zero wins or zero
     * losses give 0 instead of dividing by zero. A maxTp of 3 shows as TP3, and 0 shows as None.
     */
    private fun SignalArchiver.Tally.toStats() = DashboardStats(
        totalSignals = total,
        winCount = wins,
        lossCount = losses,
        totalProfitPips = profitPips,
        totalLossPips = lossPips,
        netResultPips = netPips,
        successRate = if (total > 0) wins * 100f / total else 0f,
        tp10Count = tp10,
        bestTrade = best,
        worstTrade = worst,
        highestTarget = if (maxTp > 0) "TP$maxTp" else "None",
        avgProfit = if (wins > 0) profitPips.toDouble() / wins else 0.0,
        avgLoss = if (losses > 0) lossPips.toDouble() / losses else 0.0
    )
}
