// Stand-in for FirebaseAuth of com.google.firebase:firebase-auth (not served here): a plain
// sign-in service whose accounts live in memory in this process. Listeners are called on the main
// thread, as the real library does. Stand-in-only calls: openVerificationLink, verifyIdToken,
// sentEmails, reset.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class FirebaseAuth private constructor() {

    fun interface AuthStateListener { fun onAuthStateChanged(auth: FirebaseAuth) }
    fun interface IdTokenListener { fun onIdTokenChanged(auth: FirebaseAuth) }

    /** A server-side account record. */
    internal class Account(val uid: String, val email: String?, var password: String?, var displayName: String? = null) {
        var emailVerified = false
        var verificationSent = false
    }

    /** An e-mail the service would have sent: kind is VERIFY_EMAIL or PASSWORD_RESET. */
    data class SentEmail(val kind: String, val email: String, val languageCode: String?)

    private val accounts = LinkedHashMap<String, Account>()
    private val authListeners = CopyOnWriteArrayList<AuthStateListener>()
    private val tokenListeners = CopyOnWriteArrayList<IdTokenListener>()
    private val random = SecureRandom()
    private val tokenKey = ByteArray(32).also { random.nextBytes(it) }

    @Volatile var currentUser: FirebaseUser? = null
        private set
    var languageCode: String? = null
        private set
    val sentEmails: MutableList<SentEmail> = CopyOnWriteArrayList()

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = call {
        checkEmail(email)
        if (accountByEmail(email) != null) fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        checkPassword(password)
        val account = Account(newUid(), email.trim(), password)
        accounts[account.uid] = account
        AuthResult(signIn(account))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = call {
        checkEmail(email)
        val account = accountByEmail(email) ?: failNoUser()
        if (account.password != password) fail("ERROR_WRONG_PASSWORD", WRONG_PASSWORD)
        AuthResult(signIn(account))
    }

    fun signInAnonymously(): Task<AuthResult> = call {
        val user = currentUser?.takeIf { it.isAnonymous }
            ?: signIn(Account(newUid(), null, null).also { accounts[it.uid] = it })
        AuthResult(user)
    }

    fun signOut() {
        synchronized(this) { currentUser = null }
        fire(token = true)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = done {
        checkEmail(email)
        val account = accountByEmail(email) ?: failNoUser()
        sentEmails += SentEmail("PASSWORD_RESET", account.email!!, languageCode)
    }

    fun setLanguageCode(languageCode: String) {
        this.languageCode = languageCode
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        authListeners += listener
        onMain { listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        authListeners -= listener
    }

    fun addIdTokenListener(listener: IdTokenListener) {
        tokenListeners += listener
        onMain { listener.onIdTokenChanged(this) }
    }

    fun removeIdTokenListener(listener: IdTokenListener) {
        tokenListeners -= listener
    }

    /** Stand-in only: the owner of [email] opens the link of a verification e-mail sent earlier.
     *  The user sees it at the next reload(). False when no such e-mail was sent. */
    @Synchronized
    fun openVerificationLink(email: String): Boolean {
        val account = accountByEmail(email)?.takeIf { it.verificationSent } ?: return false
        account.emailVerified = true
        return true
    }

    /** Stand-in only: what a backend's token check (Admin SDK verifyIdToken) returns: the claims of
     *  an ID token this service issued and that has not expired, else null. */
    fun verifyIdToken(token: String): Map<String, Any?>? {
        val parts = token.split('.')
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        if (claims.getLong("exp") * 1000 <= System.currentTimeMillis()) return null
        return claims.keys().asSequence().associateWith { claims.get(it) }
    }

    /** Stand-in only: forget all accounts, the signed-in user, listeners and sent e-mails. */
    @Synchronized
    fun reset() {
        accounts.clear(); authListeners.clear(); tokenListeners.clear(); sentEmails.clear()
        currentUser = null; languageCode = null
    }

    // --- used by FirebaseUser ---

    internal fun account(user: FirebaseUser): Account = accounts[user.uid] ?: failNoUser()

    internal fun issueToken(user: FirebaseUser): GetTokenResult {
        val account = account(user)
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject()
            .put("iss", "https://securetoken.google.com/stand-in").put("sub", account.uid).put("user_id", account.uid)
            .put("email", account.email).put("email_verified", account.emailVerified)
            .put("iat", now).put("exp", now + 3600)
            .put("firebase", JSONObject().put("sign_in_provider", if (account.email == null) "anonymous" else "password"))
        // Tokens are HS256-signed with tokenKey, random for each process, unlike the library's
        // RS256 tokens signed with Google's keys, so only verifyIdToken in this same process
        // accepts them.
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = b64(claims.toString().toByteArray())
        return GetTokenResult("$head.$body.${sign("$head.$body")}", (now + 3600) * 1000)
    }

    internal fun tokenRefreshed(user: FirebaseUser) {
        if (currentUser === user) fire(token = true, state = false)
    }

    internal fun deleteAccount(user: FirebaseUser) {
        accounts.remove(user.uid) ?: failNoUser()
        if (currentUser?.uid != user.uid) return
        currentUser = null
        fire(token = true)
    }

    /**
     * The task comes back already complete, holding the result or the FirebaseAuthException,
     * whereas the library's tasks complete later, after a round trip to the server.
     */
    internal fun <T> call(block: () -> T): Task<T> = try {
        Tasks.forResult(synchronized(this, block))
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    internal fun done(block: () -> Unit): Task<Void> = try {
        synchronized(this, block)
        Tasks.forResult<Void>(null)
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    internal fun checkPassword(password: String) {
        if (password.length < 6) fail("ERROR_WEAK_PASSWORD", "Weak password: the password must be at least 6 characters long.")
    }

    private fun signIn(account: Account): FirebaseUser {
        val user = FirebaseUser(this, account)
        user.lastSignInAt = System.currentTimeMillis()
        currentUser = user
        user.cachedToken = issueToken(user)
        fire(token = true)
        return user
    }

    private fun checkEmail(email: String) {
        if (!EMAIL.matches(email)) fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
    }

    private fun accountByEmail(email: String) = accounts.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun newUid() = (1..28).map { UID_CHARS[random.nextInt(UID_CHARS.length)] }.joinToString("")

    private fun fire(token: Boolean, state: Boolean = true) {
        if (state) authListeners.forEach { l -> onMain { l.onAuthStateChanged(this) } }
        if (token) tokenListeners.forEach { l -> onMain { l.onIdTokenChanged(this) } }
    }

    private fun onMain(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    private fun sign(data: String): String =
        b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(tokenKey, "HmacSHA256")) }.doFinal(data.toByteArray()))

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    companion object {
        internal const val WRONG_PASSWORD = "Invalid credential: wrong password, or the user does not have a password."
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val INSTANCE = FirebaseAuth()

        // getInstance needs no initialized FirebaseApp in this stub, unlike the library, whose
        // getInstance throws IllegalStateException when the default FirebaseApp has not been
        // initialized.
        @JvmStatic
        fun getInstance(): FirebaseAuth = INSTANCE

        internal fun fail(code: String, message: String): Nothing = throw FirebaseAuthException(code, message)

        internal fun failNoUser(): Nothing =
            fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
    }
}
