/*
 * Builds a password screen with two requests that share one auth state. The update button sends a
 * change only after the new password and its confirmation match. The text button asks for a reset
 * link. The result message comes from the view model's collected authState and is worded by
 * whichever request this screen sent last.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.example.technoprofit.R
import com.example.technoprofit.ui.screens.auth.AuthButton
import com.example.technoprofit.ui.screens.auth.AuthField
import com.example.technoprofit.ui.screens.auth.AuthState
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.SuccessGreen

@Composable
fun ChangePasswordScreen(authViewModel: AuthViewModel, onBack: () -> Unit) {
    val authState by authViewModel.authState.collectAsState()
    var current by remember { mutableStateOf("") }
    var newPass by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var mismatch by remember { mutableStateOf(false) }
    // Which request the shown state answers: "change" or "reset"; null before either is sent.
    var action by remember { mutableStateOf<String?>(null) }

    AccountFormScaffold(stringResource(R.string.change_password), onBack) {
        AuthField(current, { current = it }, stringResource(R.string.current_password), KeyboardType.Password)
        AuthField(newPass, { newPass = it }, stringResource(R.string.new_password), KeyboardType.Password)
        AuthField(confirm, { confirm = it }, stringResource(R.string.confirm_new_password), KeyboardType.Password)
        if (mismatch) Text(stringResource(R.string.passwords_dont_match), color = DangerRed)
        // While action is null, a Success or Error already in the shared authState is not shown,
        // so results from elsewhere stay hidden until this screen sends a request; Loading and
        // other states show nothing.
        if (action != null) when (val s = authState) {
            is AuthState.Success -> Text(
                if (action == "change") "تم تغيير كلمة المرور بنجاح ✅" else "تم إرسال رابط إعادة التعيين إلى بريدك ✅",
                color = SuccessGreen
            )
            is AuthState.Error -> Text(s.message, color = DangerRed)
            else -> {}
        }
        AuthButton(stringResource(R.string.update_password), authState is AuthState.Loading) {
            // The match is checked only on press, so the warning stays until the next press even
            // after the fields are corrected; on a mismatch no request is sent and action keeps
            // its last value.
            mismatch = newPass != confirm
            if (!mismatch) {
                action = "change"
                authViewModel.changePassword(current, newPass)
            }
        }
        // The reset link is requested without reading any of the three fields.
        TextButton(onClick = {
            action = "reset"
            authViewModel.sendPasswordReset()
        }) { Text(stringResource(R.string.forgot_password_reset)) }
    }
}
