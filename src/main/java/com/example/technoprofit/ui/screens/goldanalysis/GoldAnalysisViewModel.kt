package com.example.technoprofit.ui.screens.goldanalysis

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.remote.GoldAnalysisService
import com.example.technoprofit.data.remote.GoldDetailsResult

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GoldAnalysisViewModel : ViewModel() {

    private val service = GoldAnalysisService()

    /**
     * Null until the first emission, which tells "not loaded yet" apart from an empty list.
     * Upstream stays collected 5 seconds after the last subscriber leaves.
     */
    val previews: StateFlow<List<GoldAnalysisPreview>?> = service.observePreviews()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _detail = MutableStateFlow(GoldDetailUiState())
    val detail: StateFlow<GoldDetailUiState> = _detail.asStateFlow()

    private var detailJob: Job? = null

    fun loadDetail(id: String) {
        // Reset so details of a previously loaded id are not shown while this one loads; an
        // earlier load still running is cancelled so it cannot finish last.
        _detail.value = GoldDetailUiState(isLoading = true)
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            val preview = service.getPreview(id)
            // The service turns a cancellation into a null or an error too, so a cancelled load
            // stops after each call instead of writing its outcome.
            ensureActive()
            // Without a preview, details are never requested.
            if (preview == null) {
                _detail.value = GoldDetailUiState(isLoading = false, notFound = true)
                return@launch
            }
            // Every outcome keeps the preview, even when details are locked, missing or failed.
            when (val result = service.getDetails(id).also { ensureActive() }) {
                is GoldDetailsResult.Success -> _detail.value =
                    GoldDetailUiState(isLoading = false, preview = preview, details = result.details)
                GoldDetailsResult.Locked -> _detail.value =
                    GoldDetailUiState(isLoading = false, preview = preview, isLocked = true)
                GoldDetailsResult.NotFound -> _detail.value =
                    GoldDetailUiState(isLoading = false, preview = preview, notFound = true)
                is GoldDetailsResult.Error -> _detail.value =
                    GoldDetailUiState(isLoading = false, preview = preview, error = result.message)
            }
        }
    }

    fun delete(id: String, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                service.delete(id)
                onDone()
            } catch (e: Exception) {
                // onDone is skipped on failure; loaded details stay and only the error is set.
                _detail.value = _detail.value.copy(error = e.message ?: "تعذر الحذف")
            }
        }
    }
}
