/*
 * Holds the profile screen's state in a single ProfileUiState flow, built from stored preferences
 * and live user data. Settings are read from private shared preferences at construction, and each
 * setter or toggle updates the state first and then writes the same key back. An auth listener
 * follows the signed-in user: it cancels the old user's data collection when the uid changes and
 * starts a new one through loadUserData. The topic subscription for all_signals follows the
 * notification setting. onCleared removes the listener and stops the collection.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.data.remote.FirebaseUserService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Keys read and written here: notifications_enabled, app_theme, app_lang, balance_visible and
     * show_ai_gold_report.
     */
    private val prefs = application.getSharedPreferences("techno_settings", android.content.Context.MODE_PRIVATE)
    private val fcm = FirebaseMessaging.getInstance()
    private val userService           = FirebaseUserService()
    private val auth                  = FirebaseAuth.getInstance()
    private var authStateListener     : FirebaseAuth.AuthStateListener? = null
    /**
     * At most one collection of user data runs at a time, and it belongs to observedUserId.
     */
    private var userDataJob           : Job?    = null
    private var observedUserId        : String? = null

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        // Defaults apply on first launch, when nothing is stored yet: notifications on, system
        // theme, Arabic, balance visible and the AI gold report shown.
        val notifEnabled  = prefs.getBoolean("notifications_enabled", true)
        val themeStr      = prefs.getString("app_theme", AppTheme.SYSTEM.name)
        val appTheme      = AppTheme.valueOf(themeStr ?: AppTheme.SYSTEM.name)
        val appLang       = prefs.getString("app_lang", "العربية") ?: "العربية"
        val isBalanceVisible = prefs.getBoolean("balance_visible", true)
        val showAiGoldReport = prefs.getBoolean("show_ai_gold_report", true)
        _uiState.update { it.copy(
            notificationsEnabled = notifEnabled,
            isBalanceVisible = isBalanceVisible,
            showAiGoldReport = showAiGoldReport,
            selectedTheme = appTheme,
            language = appLang
        )}
        // The subscription is set again from the stored value on each construction, so the topic
        // follows the saved setting.
        syncFcmSubscription(notifEnabled)
        // Runs after the state is filled from preferences, because the listener can run right
        // after it is registered.
        observeAuthState()
    }

    fun setLanguage(lang: String) {
        _uiState.update { it.copy(language = lang) }
        prefs.edit().putString("app_lang", lang).apply()
    }

    fun toggleAiGoldReport() {
        val newValue = !_uiState.value.showAiGoldReport
        _uiState.update { it.copy(showAiGoldReport = newValue) }
        prefs.edit().putBoolean("show_ai_gold_report", newValue).apply()
    }

    private fun observeAuthState() {
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val currentUser = firebaseAuth.currentUser
            // If the account changes, for example from user A to user B or from A to signed out,
            // A's stream is cancelled so that loadUserData does not keep the old job and skip B.
            if (observedUserId != currentUser?.uid) {
                userDataJob?.cancel()
                userDataJob = null
                observedUserId = currentUser?.uid
            }
            if (currentUser != null) {
                loadUserData()
            } else {
                // Signing out resets the screen to an empty UserData and clears any message.
                _uiState.update { it.copy(userData = UserData(), isLoading = false, message = null) }
            }
        }.also { auth.addAuthStateListener(it) }
    }

    fun loadUserData() {
        // When no one is signed in, loading is switched off and nothing is observed.
        val uid = auth.currentUser?.uid ?: run {
            _uiState.update { it.copy(isLoading = false) }
            return
        }

        // Repeated calls from the auth listener or redeemVip do not start a second stream while
        // one is active. A stream that has ended through catch can be started again.
        if (userDataJob?.isActive != true) {
            userDataJob = viewModelScope.launch {
                _uiState.update { it.copy(isLoading = true) }
                // Errors from the stream are logged and end the loading state and the collection.
                userService.observeUserData(uid)
                    .catch { error ->
                        Log.e("ProfileViewModel", "Failed to observe user data", error)
                        _uiState.update { it.copy(isLoading = false) }
                    }
                    .collect { userData ->
                        _uiState.update {
                            it.copy(
                                userData = userData ?: UserData(),
                                isLoading = false
                            )
                        }
                    }
            }
        }
    }

    fun setTheme(theme: AppTheme) {
        _uiState.update { it.copy(selectedTheme = theme) }
        prefs.edit().putString("app_theme", theme.name).apply()
    }

    fun setMessage(msg: String?) { _uiState.update { it.copy(message = msg) } }

    /**
     * Does nothing when no one is signed in.
     */
    fun redeemVip() {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val success = userService.redeemVip(uid)
            if (success) {
                // If the observation job is still active, this call starts nothing new, and the
                // updated data comes through the existing collection.
                loadUserData()
                _uiState.update { it.copy(message = "تم تفعيل VIP بنجاح! 🎉") }
            } else {
                _uiState.update { it.copy(
                    isLoading = false,
                    message = "نقاطك غير كافية (تحتاج 50 نقطة)"
                )}
            }
            // After three seconds, whatever message is current at that time is cleared.
            delay(3000)
            _uiState.update { it.copy(message = null) }
        }
    }

    fun toggleNotifications() {
        val newVal = !_uiState.value.notificationsEnabled
        _uiState.update { it.copy(notificationsEnabled = newVal) }
        prefs.edit().putBoolean("notifications_enabled", newVal).apply()
        syncFcmSubscription(newVal)
    }

    fun toggleBalanceVisibility() {
        val newVal = !_uiState.value.isBalanceVisible
        _uiState.update { it.copy(isBalanceVisible = newVal) }
        prefs.edit().putBoolean("balance_visible", newVal).apply()
    }

    private fun syncFcmSubscription(enabled: Boolean) {
        // The topic name must match the one that messages are sent to.
        if (enabled) fcm.subscribeToTopic("all_signals")
        else         fcm.unsubscribeFromTopic("all_signals")
    }

    override fun onCleared() {
        // Removes the listener so the auth instance stops calling into this cleared ViewModel.
        authStateListener?.let(auth::removeAuthStateListener)
        userDataJob?.cancel()
        super.onCleared()
    }
}
