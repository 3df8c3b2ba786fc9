// Stand-in for FirebaseUser, UserProfileChangeRequest and GetTokenResult of
// com.google.firebase:firebase-auth (not served here). A user object keeps what it read from its
// in-memory account at sign-in or at the last reload(), as the real one does.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(private val auth: FirebaseAuth, account: FirebaseAuth.Account) {
    val uid: String = account.uid
    /**
     * An account is counted as anonymous here whenever it has no e-mail; the real class reports
     * whether the user signed in anonymously, which is not the same for users without an e-mail.
     */
    val isAnonymous: Boolean = account.email == null
    var email: String? = account.email
        private set
    var displayName: String? = account.displayName
        private set
    var isEmailVerified: Boolean = account.emailVerified
        private set
    internal var lastSignInAt = 0L
    internal var cachedToken: GetTokenResult? = null

    fun sendEmailVerification(): Task<Void> = auth.done {
        val account = auth.account(this)
        account.verificationSent = true
        auth.sentEmails += FirebaseAuth.SentEmail("VERIFY_EMAIL", account.email ?: return@done, auth.languageCode)
    }

    fun reload(): Task<Void> = auth.done {
        val account = auth.account(this)
        email = account.email
        displayName = account.displayName
        isEmailVerified = account.emailVerified
    }

    /** The cached token unless [forceRefresh] or expired; a new token carries the account's
     *  current e-mail verification. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = auth.call {
        cachedToken?.takeIf { !forceRefresh && it.expirationTimestamp > System.currentTimeMillis() }
            ?: auth.issueToken(this).also { cachedToken = it; auth.tokenRefreshed(this) }
    }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> = auth.done {
        val account = auth.account(this)
        if (request.displayNameSet) account.displayName = request.displayName
        displayName = account.displayName
    }

    fun updatePassword(password: String): Task<Void> = auth.done {
        val account = auth.account(this)
        requireRecentLogin()
        auth.checkPassword(password)
        account.password = password
    }

    fun reauthenticate(credential: AuthCredential): Task<Void> = auth.done {
        val account = auth.account(this)
        // Only an e-mail credential can match here; the real method also accepts credentials from
        // other providers.
        if (credential !is EmailAuthCredential || !credential.email.trim().equals(account.email, ignoreCase = true)) {
            FirebaseAuth.fail("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user.")
        }
        if (credential.password != account.password) FirebaseAuth.fail("ERROR_WRONG_PASSWORD", FirebaseAuth.WRONG_PASSWORD)
        lastSignInAt = System.currentTimeMillis()
    }

    /** Removes the account; the user is signed out if it is the current one. */
    fun delete(): Task<Void> = auth.done {
        requireRecentLogin()
        auth.deleteAccount(this)
    }

    private fun requireRecentLogin() {
        // Here a fixed five-minute window decides whether a login is recent; in the real library
        // the server makes this check.
        if (System.currentTimeMillis() - lastSignInAt > 5 * 60_000L) {
            FirebaseAuth.fail(
                "ERROR_REQUIRES_RECENT_LOGIN",
                "This operation is sensitive and requires recent authentication. Log in again before retrying this request."
            )
        }
    }
}

class UserProfileChangeRequest private constructor(val displayName: String?, internal val displayNameSet: Boolean) {
    class Builder {
        private var displayName: String? = null
        private var displayNameSet = false

        fun setDisplayName(displayName: String?): Builder = apply {
            this.displayName = displayName
            displayNameSet = true
        }

        fun build() = UserProfileChangeRequest(displayName, displayNameSet)
    }
}

class GetTokenResult internal constructor(val token: String?, val expirationTimestamp: Long)
