package com.example.technoprofit.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.ui.components.TpLogo
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.SuccessGreen

@Composable
fun LoginScreen(
    viewModel: AuthViewModel,
    onNavigateToSignUp: () -> Unit,
    onLoginSuccess: () -> Unit,
    onNavigateToEmailVerification: () -> Unit
) {
    val authState by viewModel.authState.collectAsState()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Only a log-in started here moves on, not a state left from another screen.
    var submitted by remember { mutableStateOf(false) }
    var resetMessage by remember { mutableStateOf<Pair<String, Boolean>?>(null) }

    LaunchedEffect(authState) {
        if (submitted && authState is AuthState.Authenticated) {
            submitted = false
            if (AuthViewModel.REQUIRE_EMAIL_VERIFICATION && viewModel.currentUser.value?.isEmailVerified != true) {
                onNavigateToEmailVerification()
            } else {
                onLoginSuccess()
            }
        }
    }

    AuthForm {
        Text(stringResource(R.string.login_title), fontSize = 26.sp, fontWeight = FontWeight.Black)
        Text(stringResource(R.string.login_account), color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        AuthField(email, { email = it }, stringResource(R.string.email_label), KeyboardType.Email)
        AuthField(password, { password = it }, stringResource(R.string.password_label), KeyboardType.Password)
        TextButton(onClick = {
            viewModel.sendPasswordResetTo(email) { error ->
                resetMessage = (error ?: "تم إرسال رابط إعادة تعيين كلمة المرور إلى بريدك") to (error == null)
            }
        }) { Text(stringResource(R.string.forgot_password_reset)) }
        resetMessage?.let { (text, ok) -> Text(text, color = if (ok) SuccessGreen else DangerRed, fontSize = 13.sp) }
        (authState as? AuthState.Error)?.let { Text(it.message, color = DangerRed, fontSize = 13.sp) }
        AuthButton(stringResource(R.string.login_btn), authState is AuthState.Loading) {
            submitted = true
            viewModel.login(email, password)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.no_account), color = Color.Gray)
            TextButton(onClick = {
                viewModel.resetState()
                onNavigateToSignUp()
            }) { Text(stringResource(R.string.signup_now)) }
        }
    }
}

/** The scrollable, centred column with the logo that the log-in, sign-up and verification screens share. */
@Composable
internal fun AuthForm(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Spacer(Modifier.height(24.dp))
        TpLogo(size = 88.dp)
        content()
    }
}

@Composable
internal fun AuthField(value: String, onValueChange: (String) -> Unit, label: String, type: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        keyboardOptions = KeyboardOptions(keyboardType = type),
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation()
            else androidx.compose.ui.text.input.VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
internal fun AuthButton(text: String, loading: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = !loading,
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth().height(52.dp)
    ) {
        if (loading) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.Bold)
    }
}
