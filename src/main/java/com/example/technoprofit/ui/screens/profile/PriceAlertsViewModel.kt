package com.example.technoprofit.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.model.PriceAlert
import com.example.technoprofit.data.repository.PriceAlertRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PriceAlertsViewModel(context: Context) : ViewModel() {

    private val repository = PriceAlertRepository(context)

    private val _alerts = mutableStateOf<List<PriceAlert>>(emptyList())
    val alerts: State<List<PriceAlert>> = _alerts

    private val _isLoading = mutableStateOf(true)
    val isLoading: State<Boolean> = _isLoading

    init {
        viewModelScope.launch {
            // Stop showing the loading state after a while even if the flow has not emitted yet
            launch {
                // Started before collecting because collectLatest suspends while the flow stays
                // open, so code after it would not run.
                delay(2000L)
                _isLoading.value = false
            }
            repository.getAlertsFlow().collectLatest { list ->
                _alerts.value = list
                // Whichever comes first, an emission or the two-second timer, clears loading.
                _isLoading.value = false
            }
        }
    }

    fun saveAlert(symbol: String, targetPrice: Double, isAbove: Boolean, note: String, onDone: () -> Unit) {
        viewModelScope.launch {
            val newAlert = PriceAlert(
                symbol = symbol,
                targetPrice = targetPrice,
                isAbove = isAbove,
                note = note,
                isActive = true
            )
            // The list changes only after the save returns; if it throws, onDone never runs.
            // distinctBy keeps the new alert over an older one with the same id.
            repository.saveAlert(newAlert)
            // Update local state, newest first, without duplicate ids. The repository prepends the
            // saved copy (with its id) to the local cache, so that copy is shown, not newAlert.
            _alerts.value = (repository.getLocalAlertsList().take(1) + _alerts.value).distinctBy { it.id }
            onDone()
        }
    }

    fun deleteAlert(id: String) {
        // Optimistically remove from UI immediately
        _alerts.value = _alerts.value.filter { it.id != id }
        // The repository call runs after the local list changes, and a later flow emission
        // replaces that list.
        viewModelScope.launch {
            repository.deleteAlert(id)
        }
    }

    fun toggleActive(id: String, currentActive: Boolean) {
        val newActive = !currentActive
        // Optimistically update UI immediately
        _alerts.value = _alerts.value.map { alert ->
            if (alert.id == id) alert.copy(isActive = newActive) else alert
        }
        viewModelScope.launch {
            repository.toggleAlertActive(id, newActive)
        }
    }
}
