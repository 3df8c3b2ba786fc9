/*
 * Holds the chat screen's state in a single StateFlow of ChatUiState and sends user actions to
 * ChatRepository and FirebaseUserService. On creation it reads the signed-in Firebase user,
 * resolves their chat role from server data in the background, and starts two collectors: one
 * keeps a live window of the latest 100 messages, the other keeps the pinned message. Older pages
 * are fetched on demand and merged in front of that live window, using a private oldest-timestamp
 * cursor. Sending checks the throttle, text length and mute status, re-reads the sender's name and
 * role, then either edits the message being edited or posts a new one. Moderation actions are
 * gated by the locally cached role.
 */
package com.example.technoprofit.ui.screens.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.model.chat.ChatMessage
import com.example.technoprofit.data.model.chat.ChatRole
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.data.repository.ChatRepository
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every action writes state through update, so coroutines running at the same time each apply
 * their change to the latest snapshot.
 */
class ChatViewModel : ViewModel() {

    private val repository: ChatRepository = ChatRepository()
    private val userService: FirebaseUserService = FirebaseUserService()
    private val auth = FirebaseAuth.getInstance()

    /**
     * _uiState is the only writable source, and the screen observes only the read-only uiState.
     */
    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    // Throttle وقت إرسال الرسائل العادية
    private var lastSentTime: Long = 0L

    // حالة الترقيم (Pagination)
    private var oldestMessageTimestamp: Long? = null
    /**
     * Becomes false once a page request returns no messages and is never reset, so later
     * loadMoreMessages calls return at once.
     */
    private var hasMoreMessages: Boolean = true

    /**
     * Runs once per instance, so currentUser is read only at creation.
     */
    init {
        initUserAndLoadMessages()
    }

    /**
     * With no signed-in user, the id and name keep their ChatUiState defaults and no role is
     * fetched, but both observers still start.
     */
    private fun initUserAndLoadMessages() {
        val user = auth.currentUser
        if (user != null) {
            _uiState.update {
                it.copy(
                    currentUserId = user.uid,
                    currentUserName = user.displayName ?: "Trader"
                )
            }

            // جلب الرول الحقيقي + VIP check الحقيقي
            viewModelScope.launch {
                // An explicit ADMIN, MODERATOR or VIP role wins; otherwise an active VIP flag
                // gives VIP, and a null result or any other role string gives USER.
                val serverData = userService.getUserData(user.uid)
                val realRole: ChatRole = when (serverData?.role) {
                    "ADMIN" -> ChatRole.ADMIN
                    "MODERATOR" -> ChatRole.MODERATOR
                    "VIP" -> ChatRole.VIP
                    else -> if (serverData?.isVipActive == true) ChatRole.VIP else ChatRole.USER
                }

                // One fixed account email is always treated as ADMIN, whatever its server role.
                val finalRole = if (user.email == "owner@app.example") {
                    ChatRole.ADMIN
                } else {
                    realRole
                }

                // Until this coroutine finishes, currentUserRole keeps its ChatUiState default,
                // which the throttle and moderation checks read.
                _uiState.update { it.copy(currentUserRole = finalRole) }
            }
        }

        // Called outside the null check, so messages and the pinned message load even when nobody
        // is signed in.
        observeRealtimeChat()
        observePinnedMessage()
    }

    private fun observePinnedMessage() {
        viewModelScope.launch {
            // Each emission overwrites pinnedMessage with whatever the repository emits.
            repository.observePinnedMessage().collect { pinned ->
                _uiState.update { it.copy(pinnedMessage = pinned) }
            }
        }
    }

    private fun observeRealtimeChat() {
        viewModelScope.launch {
            // isLoading turns true before the first emission and false on every emission after
            // that.
            _uiState.update { it.copy(isLoading = true) }
            repository.observeMessagesRealtime(limit = 100).collect { messages ->
                // Older pages loaded by loadMoreMessages stay in front of the live window.
                val oldest = messages.firstOrNull()?.timestamp ?: Long.MIN_VALUE
                // Example: if the live window starts at timestamp 500 and earlier pages hold
                // messages at 100 and 400, those two are kept and the live messages follow; local
                // messages at 500 or later are replaced by the fresh window. An empty emission
                // uses Long.MIN_VALUE, so every local message is removed.
                _uiState.update { it.copy(messages = it.messages.filter { m -> m.timestamp < oldest } + messages, isLoading = false) }
                
                // تحديث الـ timestamp للترقيم لأول مرة
                if (messages.isNotEmpty() && oldestMessageTimestamp == null) {
                    // The cursor is set only from the first non-empty emission; after that it
                    // moves only through loadMoreMessages.
                    oldestMessageTimestamp = messages.first().timestamp
                }
            }
        }
    }
    
    fun loadMoreMessages() {
        // Returns early when history is exhausted, when a fetch is already running, or before the
        // first live batch has set the cursor.
        if (!hasMoreMessages || _uiState.value.isFetchingMore || oldestMessageTimestamp == null) return
        
        viewModelScope.launch {
            _uiState.update { it.copy(isFetchingMore = true) }
            // The first element becomes the new cursor, so this code expects the repository to
            // return older messages in ascending timestamp order.
            val oldMessages = repository.getMessages(endBeforeTimestamp = oldestMessageTimestamp)
            if (oldMessages.isEmpty()) {
                hasMoreMessages = false
            } else {
                oldestMessageTimestamp = oldMessages.first().timestamp
                _uiState.update { state ->
                    val combined = (oldMessages + state.messages).distinctBy { it.id }
                    state.copy(
                        messages = combined.sortedBy { it.timestamp },
                        isFetchingMore = false
                    )
                }
            }
            // Clears the fetching flag on both branches, including the empty-page branch.
            _uiState.update { it.copy(isFetchingMore = false) }
        }
    }

    /**
     * Checks run in order: throttle, text validation, then mute lookup. Each failure sets error
     * and stops without sending.
     */
    fun sendMessage(text: String) {
        val currentState = _uiState.value
        val now = System.currentTimeMillis()

        // Throttling: only normal users are rate-limited to prevent spam
        if (currentState.currentUserRole == ChatRole.USER && (now - lastSentTime < 3000L)) {
            // Example: a USER who sent at t=10000 and tries again at t=12500 gets this error
            // because 2500 < 3000; at t=13000 the send goes ahead. Other roles skip this check.
            _uiState.update { it.copy(error = "الرجاء الانتظار قليلاً قبل إرسال رسالة أخرى.") }
            return
        }

        // Validation: text must not be blank or longer than 500 characters, regardless of role
        if (text.isBlank() || text.length > 500) {
            _uiState.update { it.copy(error = "نص الرسالة غير صالح أو طويل جداً.") }
            return
        }


        viewModelScope.launch {
            // Mute status is checked before lastSentTime is updated, so a muted attempt does not
            // restart the throttle window.
            if (repository.isUserMuted(currentState.currentUserId)) {
                _uiState.update { it.copy(error = "تم كتمك مؤقتاً ولا يمكنك إرسال الرسائل.") }
                return@launch
            }
            lastSentTime = System.currentTimeMillis()
            
            // Re-fetch the sender's name and role from the server before sending
            var senderName = currentState.currentUserName
            // If this lookup returns null, the role and name already cached in state are used
            // instead.
            val serverData = userService.getUserData(currentState.currentUserId)
            val role = if (serverData != null) {
                if (!serverData.name.isBlank()) senderName = serverData.name
                
                // Explicit role checks from server data
                if (serverData.role == "ADMIN" || auth.currentUser?.email == "owner@app.example") {
                    ChatRole.ADMIN
                } else if (serverData.role == "MODERATOR") {
                    ChatRole.MODERATOR
                } else if (serverData.role == "VIP" || serverData.isVipActive) {
                    ChatRole.VIP
                } else {
                    ChatRole.USER
                }
            } else {
                currentState.currentUserRole
            }
            
            // Re-sync local state
            _uiState.update { it.copy(currentUserRole = role, currentUserName = senderName) }

            // Built from the snapshot read when sendMessage was called, so a reply target set
            // after that is not attached.
            val newMessage = ChatMessage(
                userId = currentState.currentUserId,
                userName = senderName,
                userRole = role.name,
                text = text.trim(),
                replyToMessageId = currentState.replyToMessage?.id
            )

            // In edit mode only the trimmed text is written to the existing message id, the newly
            // built message is not sent, and reply and edit state is then cleared.
            if (currentState.editingMessage != null) {
                repository.editMessage(currentState.editingMessage.id, text.trim())
                clearReplyOrEdit()
            } else {
                // Reply state is cleared only on success, so the quote remains after a failed
                // send.
                val result = repository.sendMessage(newMessage)

                result.fold(
                    onSuccess = {
                        clearReplyOrEdit() // Clear quote after success
                    },
                    onFailure = { e ->
                        val raw = e.message ?: ""
                        val msg = when {
                            // A permission-denied failure maps to a rules hint, any other
                            // non-blank message to a prefixed error, and a missing or blank
                            // message to a connectivity hint.
                            raw.contains("Permission denied", ignoreCase = true) -> {
                                "تم رفض الإرسال من السيرفر (تأكد من إضافة قواعد chat_messages بـ Firebase)."
                            }
                            raw.isNotBlank() -> "فشل الإرسال: $raw"
                            else -> "فشل إرسال الرسالة، تحقق من اتصالك بالإنترنت."
                        }
                        _uiState.update { it.copy(error = msg) }
                    }
                )
            }
        }
    }

    /**
     * No state is updated here; the UI reflects the deletion only through the realtime collector.
     */
    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            repository.deleteMessage(messageId, false)
        }
    }

    fun toggleReaction(messageId: String, emoji: String) {
        val uid = _uiState.value.currentUserId
        // Returns silently when no user id is known, as happens when nobody was signed in at
        // creation.
        if (uid.isBlank()) return
        viewModelScope.launch {
            repository.toggleReaction(messageId, uid, emoji)
        }
    }

    fun pinMessage(message: ChatMessage) {
        // Pinning, unpinning and muting are limited to ADMIN and MODERATOR, judged by the locally
        // cached role.
        if (_uiState.value.currentUserRole !in listOf(ChatRole.ADMIN, ChatRole.MODERATOR)) return
        viewModelScope.launch {
            repository.pinMessage(message)
        }
    }

    fun unpinMessage() {
        if (_uiState.value.currentUserRole !in listOf(ChatRole.ADMIN, ChatRole.MODERATOR)) return
        viewModelScope.launch {
            repository.unpinMessage()
        }
    }

    fun muteUser(targetUserId: String, durationMinutes: Int, reason: String = "مخالفة الشروط") {
        if (_uiState.value.currentUserRole !in listOf(ChatRole.ADMIN, ChatRole.MODERATOR)) return
        viewModelScope.launch {
            // The caller's own id is passed as the id of the user doing the muting.
            val adminId = _uiState.value.currentUserId
            repository.muteUser(adminId, targetUserId, durationMinutes, reason)
        }
    }

    fun updateUserRole(targetUserId: String, newRole: ChatRole) {
        // Only ADMIN may change roles. Success and failure are both reported through the error
        // field.
        if (_uiState.value.currentUserRole != ChatRole.ADMIN) return
        viewModelScope.launch {
            val success = userService.updateUserRole(targetUserId, newRole.name)
            if (success) {
                _uiState.update { it.copy(error = "تم تغير رتبة المستخدم إلى ${newRole.name} بنجاح ✅") }
            } else {
                _uiState.update { it.copy(error = "فشل تغيير رتبة المستخدم.") }
            }
        }
    }



    /**
     * Reply and edit are mutually exclusive: setting one clears the other.
     */
    fun setReplyTo(message: ChatMessage) {
        _uiState.update { it.copy(replyToMessage = message, editingMessage = null) }
    }

    fun setEditing(message: ChatMessage) {
        _uiState.update { it.copy(editingMessage = message, replyToMessage = null) }
    }

    fun clearReplyOrEdit() {
        _uiState.update { it.copy(editingMessage = null, replyToMessage = null) }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
