/*
 * Backs the academy screen by loading course lists from AcademyRepository into a single
 * AcademyUiState flow and tracking finished lessons through AcademyProgressRepository. A
 * completion updates the completed set at once, then is persisted in a coroutine. The result of
 * that save becomes a one-off message on events. The init block starts the course load and merges
 * stored progress with whatever was completed in the meantime.
 */
package com.example.technoprofit.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.remote.AcademyRepository
import com.example.technoprofit.data.remote.MissingYouTubeKeyException
import com.example.technoprofit.data.repository.AcademyProgressRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AcademyViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AcademyRepository(application)
    private val progressRepo = AcademyProgressRepository(application)

    // قائمة الدروس المنتهية — تتحدّث فور الإكمال.
    private val _completed = MutableStateFlow(progressRepo.localCompleted())
    val completed: StateFlow<Set<String>> = _completed.asStateFlow()

    // المسار المقترح حسب المستوى المحفوظ.
    val recommendedPlaylistId: String? = progressRepo.savedLevel()?.let {
        // A saved level of BEGINNER picks the first playlist and any other saved level picks the
        // second; with no saved level the recommendation is null.
        if (it == "BEGINNER") "PLAqVpq8HBisg"
        else "PLEqWNLNehBIM"
    }

    // بلا إعادة تشغيل (replay = 0): لا يتكرر الحدث عند دوران الشاشة.
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val events: SharedFlow<String> = _events

    /**
     * يسجّل إكمال درس. تُعرَض رسالة مناسبة فقط عند حدوث
     * شيء مفهوم للمستخدم (نقطة جديدة / توضيح لماذا لا نقطة).
     */
    fun markCompleted(videoId: String) {
        // Repeat calls for a finished lesson stop here, so the repository sees each id at most
        // once per ViewModel.
        if (videoId in _completed.value) return
        _completed.value = _completed.value + videoId   // تحديث محلي فوري
        viewModelScope.launch {
            // Results other than the three below produce no message.
            when (progressRepo.markCompleted(videoId)) {
                AcademyProgressRepository.LessonResult.POINT_ADDED ->
                    _events.tryEmit("أحسنت! +1 نقطة 🎉")
                AcademyProgressRepository.LessonResult.DONE_NO_POINT ->
                    _events.tryEmit("✅ اكتمل الدرس. النقطة الجاية بعد 10 دقايق من آخر نقطة")
                AcademyProgressRepository.LessonResult.SAVED_OFFLINE ->
                    _events.tryEmit("✅ اكتمل الدرس، وبينحفظ لما يرجع الاتصال")
                else -> {}
            }
        }
    }

    /**
     * This must stay declared above the init block, because initializers run in order and load()
     * reads _state.
     */
    private val _state = MutableStateFlow(AcademyUiState())
    val state: StateFlow<AcademyUiState> = _state.asStateFlow()

    init {
        load()
        // تحميل التقدّم المحفوظ، مع ما أُكمل أثناء التحميل.
        viewModelScope.launch { _completed.value = progressRepo.loadCompleted() + _completed.value }
    }

    fun load(forceRefresh: Boolean = false) {
        // copy keeps the courses already shown while a reload is in flight.
        _state.value = _state.value.copy(isLoading = true, missingApiKey = false, error = null)
        viewModelScope.launch {
            try {
                val courses = repository.loadCourses(forceRefresh)
                _state.value = AcademyUiState(isLoading = false, courses = courses)
            } catch (e: MissingYouTubeKeyException) {
                _state.value = AcademyUiState(isLoading = false, missingApiKey = true)
            } catch (e: Exception) {
                // A null exception message falls back to the literal "error".
                _state.value = AcademyUiState(isLoading = false, error = e.message ?: "error")
            }
        }
    }
}
