/*
 * Red confirm button that deletes the account through the view model, using the password held in
 * shared state. The deleting flag disables the button and swaps its label for a spinner until the
 * callback clears it. On success it clears the confirm flag and logs out; on failure it stores the
 * error text.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.theme.VibrantRed

internal class DeleteAccountButton(
    private val authViewModel: AuthViewModel,
    private val onLogout: () -> Unit,
    private val deleting: MutableState<Boolean>,
    private val deletePassword: MutableState<String>,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val deleteError: MutableState<String>,
) {
    @Composable
    fun Content() {
        // The password is read when the click runs, not when the lambda is cached, so the latest
        // input is sent without re-keying this remember.
        val onClick = remember(authViewModel, onLogout) {
            {
                // This disables the button before the request starts, so repeat taps cannot begin
                // a second deletion.
                deleting.value = true
                authViewModel.deleteAccount(deletePassword.value) { error ->
                    deleting.value = false
                    // A null error means the account was deleted.
                    if (error == null) {
                        showDeleteConfirm.value = false
                        onLogout()
                    } else {
                        deleteError.value = error
                    }
                }
            }
        }

        Button(
            onClick = onClick,
            enabled = !deleting.value,
            colors = ButtonDefaults.buttonColors(containerColor = VibrantRed),
            content = { with(DeleteButtonContent(deleting)) { Content() } }
        )
    }
}
