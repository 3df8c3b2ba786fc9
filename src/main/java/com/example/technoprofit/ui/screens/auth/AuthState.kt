/*
 * Defines the possible states of an authentication flow; only Error carries data, its message
 * text.
 */
package com.example.technoprofit.ui.screens.auth

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    object VerificationSent : AuthState()
    object Authenticated : AuthState()
    object Success : AuthState()
    data class Error(val message: String) : AuthState()
}
