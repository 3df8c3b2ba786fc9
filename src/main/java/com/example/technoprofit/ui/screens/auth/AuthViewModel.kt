package com.example.technoprofit.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.remote.FirebaseUserService
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.security.MessageDigest

class AuthViewModel : ViewModel() {

    private val auth = FirebaseAuth.getInstance()
    private val userService = FirebaseUserService()

    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * Seeded from the cached user so the UI has a value before the listener's first callback.
     */
    private val _currentUser = MutableStateFlow<FirebaseUser?>(auth.currentUser)
    val currentUser: StateFlow<FirebaseUser?> = _currentUser.asStateFlow()

    /**
     * Any signed-in user maps to Authenticated, whether or not the email is verified. This also
     * overwrites a pending Loading or Error state.
     */
    private val authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
        _currentUser.value = firebaseAuth.currentUser
        if (firebaseAuth.currentUser != null) {
            _authState.value = AuthState.Authenticated
        } else {
            _authState.value = AuthState.Idle
        }
    }

    init {
        auth.addAuthStateListener(authListener)
    }

    override fun onCleared() {
        super.onCleared()
        // Removing the listener registered in init keeps it from outliving this ViewModel.
        auth.removeAuthStateListener(authListener)
    }

    fun login(email: String, pass: String) {
        val cleanEmail = email.trim()
        // The password is trimmed here just as in signUp, so surrounding spaces never become part
        // of a stored or checked password.
        val cleanPass = pass.trim()
        if (cleanEmail.isEmpty() || cleanPass.isEmpty()) {
            _authState.value = AuthState.Error("يرجى ملء كافة الخانات")
            return
        }

        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                // On success the AuthStateListener sets Authenticated.
                auth.signInWithEmailAndPassword(cleanEmail, cleanPass).await()
            } catch (e: Exception) {
                _authState.value = AuthState.Error(formatAuthError(e))
            }
        }
    }

    fun signUp(name: String, email: String, pass: String, refCode: String = "") {
        val cleanName = name.trim()
        val cleanEmail = email.trim()
        val cleanPass = pass.trim()
        val cleanRefCode = refCode.trim()

        if (cleanEmail.isEmpty() || cleanPass.isEmpty() || cleanName.isEmpty()) {
            _authState.value = AuthState.Error("يرجى ملء كافة الخانات")
            return
        }

        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                // Register
                val result = auth.createUserWithEmailAndPassword(cleanEmail, cleanPass).await()
                val user = result.user ?: return@launch

                // Send Verification Email
                user.sendEmailVerification().await()

                // Update Profile in Auth
                val profileUpdates = UserProfileChangeRequest.Builder()
                    .setDisplayName(cleanName)
                    .build()
                user.updateProfile(profileUpdates).await()

                // Save initial data to Realtime Database
                userService.createInitialUserData(user.uid, cleanName, cleanEmail, cleanRefCode)

                // Creating the account also signs the user in, so the listener may already have
                // set Authenticated. This later write replaces it so the UI shows the verification
                // notice.
                _authState.value = AuthState.VerificationSent
            } catch (e: Exception) {
                _authState.value = AuthState.Error(formatAuthError(e))
            }
        }
    }

    private fun formatAuthError(e: Exception): String {
        val raw = e.localizedMessage ?: ""
        val lower = raw.lowercase()
        // The first matching substring wins. A blank message falls back to a generic text, and any
        // unmatched message is shown as-is.
        return when {
            lower.contains("badly formatted") -> "صيغة البريد الإلكتروني غير صحيحة (تأكد من عدم وجود مسافات زائدة)"
            lower.contains("invalid credential") || lower.contains("wrong password") -> "البريد الإلكتروني أو كلمة المرور غير صحيحة"
            lower.contains("user not found") || lower.contains("no user record") -> "الحساب غير موجود"
            lower.contains("already in use") -> "البريد الإلكتروني مستخدم بالفعل في حساب آخر"
            lower.contains("weak password") -> "كلمة المرور ضعيفة للغاية"
            lower.contains("network error") -> "حدث خطأ في الاتصال بالشبكة"
            raw.isBlank() -> "حدث خطأ أثناء عملية التسجيل"
            else -> raw
        }
    }

    fun sendPasswordResetTo(email: String, onResult: (error: String?) -> Unit) {
        val clean = email.trim()
        if (clean.isEmpty()) {
            onResult("اكتب إيميلك أولاً")
            return
        }
        viewModelScope.launch {
            try {
                // Force the Arabic locale on the auth handler so the template renders in
                // Arabic (عربي) instead of English.
                auth.setLanguageCode("ar")
                auth.sendPasswordResetEmail(clean).await()
                onResult(null) // success
            } catch (e: Exception) {
                onResult(formatAuthError(e))
            }
        }
    }

    fun resendVerification() {
        viewModelScope.launch {
            try {
                auth.currentUser?.sendEmailVerification()?.await()
                _authState.value = AuthState.Success // Treat as success for one-off message
            } catch (e: Exception) {
                _authState.value = AuthState.Error("فشل إرسال الإيميل")
            }
        }
    }

    fun reloadUser() {
        viewModelScope.launch {
            try {
                // Force-pull the latest user record from the server so we pick up
                // any externally-changed emailVerified flag. reload() alone updates
                // the in-memory user object; we ALSO mirror the value into our
                // currentUser StateFlow so the UI's collectAsState recomposes immediately.
                auth.currentUser?.reload()?.await()
                // Refresh the token once the email is verified.
                if (auth.currentUser?.isEmailVerified == true) {
                    // Forcing a refresh gives a token issued after verification, instead of the
                    // cached one.
                    auth.currentUser?.getIdToken(true)?.await()
                }

                // Push the fresh emailVerified state out through the StateFlow
                _currentUser.value = auth.currentUser

                // Only upgrades the state. An unverified user leaves authState unchanged.
                if (auth.currentUser?.isEmailVerified == true) {
                    _authState.value = AuthState.Authenticated
                }
            } catch (e: Exception) {
                // Reload failed — the in-memory object is still what we had before.
                // The error is ignored.
            }
        }
    }

    fun updateName(newName: String) {
        if (newName.isEmpty()) return
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                val profileUpdates = UserProfileChangeRequest.Builder()
                    .setDisplayName(newName)
                    .build()
                auth.currentUser?.updateProfile(profileUpdates)?.await()
                // the profile header and home read the name from users/{uid}/name
                auth.currentUser?.uid?.let { FirebaseDatabase.getInstance().getReference("users/$it/name").setValue(newName).await() }
                _currentUser.value = auth.currentUser
                _authState.value = AuthState.Success
            } catch (e: Exception) {
                _authState.value = AuthState.Error("فشل تحديث الاسم")
            }
        }
    }

    fun changePassword(oldPass: String, newPass: String) {
        // Without a signed-in user or an email, this returns without touching authState.
        val user = auth.currentUser ?: return
        val email = user.email ?: return
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                // Firebase requires re-authentication for sensitive operations like changing password
                val credential = EmailAuthProvider.getCredential(email, oldPass.trim())
                user.reauthenticate(credential).await()
                
                user.updatePassword(newPass.trim()).await()
                _authState.value = AuthState.Success
            } catch (e: Exception) {
                // The raw exception message is shown here, not the formatAuthError mapping.
                _authState.value = AuthState.Error(e.localizedMessage ?: "فشل تغيير كلمة المرور")
            }
        }
    }

    fun sendPasswordReset() {
        val email = auth.currentUser?.email ?: return
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                auth.sendPasswordResetEmail(email).await()
                _authState.value = AuthState.Success
            } catch (e: Exception) {
                _authState.value = AuthState.Error("فشل إرسال الرابط")
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // signOut also fires the listener with a null user. Writing null and Idle here updates
            // the UI without waiting for that callback.
            auth.signOut()
            _currentUser.value = null
            _authState.value = AuthState.Idle
        }
    }

    /**
     * Permanently delete the user's account and all linked data.
     * Firebase requires recent authentication for deletion, so we re-prompt for
     * the current password. If that succeeds we wipe user-linked Realtime DB
     * nodes (users / trading_journal / price_alerts / wallet_transactions, plus
     * the referral_codes entry for the user's referral code) and finally call
     * FirebaseUser.delete().
     *
     * Calls onResult with null on success, otherwise with a user-facing error string.
     */
    fun deleteAccount(password: String, onResult: (String?) -> Unit) {
        // With no signed-in user or no email, this returns without calling onResult.
        val user = auth.currentUser ?: return
        val email = user.email ?: return
        if (password.isBlank()) {
            onResult("اكتب كلمة السر لتأكيد الحذف")
            return
        }
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            try {
                // 1. Re-authenticate (Firebase requires recent login for deletion)
                val credential = EmailAuthProvider.getCredential(email, password.trim())
                // A wrong password throws here, before anything has been written, and lands in the
                // catch with a "password"/"credential" message.
                user.reauthenticate(credential).await()

                val uid = user.uid
                val db = FirebaseDatabase.getInstance().reference

                // 2. Read referral code BEFORE deleting the user node so we can
                //    also clean up that entry.
                var referralCode: String? = null
                try {
                    // A failed read is ignored. referralCode then stays null and no referral_codes
                    // entry is removed.
                    val snap = db.child("users/$uid/referralCode").get().await()
                    referralCode = snap.getValue(String::class.java)
                } catch (_: Exception) { /* skip */ }

                // 3. Record the email's hash BEFORE we delete anything.
                try {
                    db.child("deleted_accounts/${emailHash(email)}")
                        .setValue(ServerValue.TIMESTAMP)
                        .await()
                } catch (_: Exception) { /* keep going — deletion still proceeds */ }

                // 4. Wipe user-linked DB data + remember the UID + clean referral code.
                db.child("deleted_uids/$uid").setValue(ServerValue.TIMESTAMP).await()

                val updates = hashMapOf<String, Any?>(
                    "users/$uid" to null,
                    "trading_journal/$uid" to null,
                    "price_alerts/$uid" to null,
                    "wallet_transactions/$uid" to null
                )
                if (!referralCode.isNullOrBlank()) {
                    // The key is normalised the same way, trimmed and uppercased, so a stored "
                    // ab12 " removes "referral_codes/AB12".
                    updates["referral_codes/${referralCode.trim().uppercase()}"] = null
                }
                // This is one multi-path update where every null value deletes its path. All
                // listed nodes are removed together or none are.
                db.updateChildren(updates).await()

                // 5. Delete the Auth account itself
                user.delete().await()

                _currentUser.value = null
                _authState.value = AuthState.Idle
                onResult(null)
            } catch (e: Exception) {
                // Failure resets the state to Idle rather than Error, so the message reaches the
                // caller only through onResult. Writes already completed before the failing step
                // are not undone.
                _authState.value = AuthState.Idle
                val msg = e.localizedMessage ?: ""
                // Credential keywords are checked before "network", so a message containing both
                // is reported as a wrong password.
                onResult(when {
                    msg.contains("password", ignoreCase = true) ||
                    msg.contains("credential", ignoreCase = true) -> "كلمة السر غلط"
                    msg.contains("network", ignoreCase = true) -> "حدث خطأ في الاتصال بالشبكة"
                    else -> "تعذّر حذف الحساب، جرّب مرة تانية"
                })
            }
        }
    }

    companion object {
        const val REQUIRE_EMAIL_VERIFICATION = true

        /** Hash an email using SHA-256 so it can be used as a safe Firebase key
         *  without exposing the email itself in the database. */
        fun emailHash(email: String): String {
            val md = MessageDigest.getInstance("SHA-256")
            val bytes = md.digest(email.trim().lowercase().toByteArray(Charsets.UTF_8))
            return bytes.joinToString("") { "%02x".format(it) }
        }
    }

    fun resetState() {
        // Always sets Idle, even while a user is signed in, replacing Authenticated as well.
        _authState.value = AuthState.Idle
    }
}
