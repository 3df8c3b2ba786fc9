// Stand-in for AuthResult, AuthCredential, EmailAuthProvider and FirebaseAuthException of
// com.google.firebase:firebase-auth (not served here).
package com.google.firebase.auth

import com.google.firebase.FirebaseException

class AuthResult internal constructor(val user: FirebaseUser?)

open class AuthCredential internal constructor(val provider: String)

class EmailAuthCredential internal constructor(internal val email: String, internal val password: String) :
    AuthCredential(EmailAuthProvider.PROVIDER_ID)

object EmailAuthProvider {
    const val PROVIDER_ID = "password"

    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = EmailAuthCredential(email, password)
}

/** Every failure of the stand-in; [errorCode] as in the real library (ERROR_WRONG_PASSWORD, ...). */
open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
