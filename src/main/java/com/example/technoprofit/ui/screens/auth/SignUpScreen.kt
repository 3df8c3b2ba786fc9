package com.example.technoprofit.ui.screens.auth

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.DangerRed

@Composable
fun SignUpScreen(
    authViewModel: AuthViewModel,
    onNavigateToLogin: () -> Unit,
    onNavigateToEmailVerification: () -> Unit
) {
    val authState by authViewModel.authState.collectAsState()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var refCode by remember { mutableStateOf("") }
    var submitted by remember { mutableStateOf(false) }

    // signUp ends in VerificationSent; the sign-in listener's Authenticated may come after it and
    // replace it before this reads the state, so either one after a submit moves on.
    LaunchedEffect(authState) {
        if (submitted && (authState is AuthState.VerificationSent || authState is AuthState.Authenticated)) {
            submitted = false
            onNavigateToEmailVerification()
        }
    }

    AuthForm {
        Text(stringResource(R.string.signup_title), fontSize = 26.sp, fontWeight = FontWeight.Black)
        Text(stringResource(R.string.signup_subtitle), color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        AuthField(name, { name = it }, stringResource(R.string.name_label))
        AuthField(email, { email = it }, stringResource(R.string.email_label), KeyboardType.Email)
        AuthField(password, { password = it }, stringResource(R.string.password_label), KeyboardType.Password)
        AuthField(refCode, { refCode = it }, stringResource(R.string.ref_code_optional))
        (authState as? AuthState.Error)?.let { Text(it.message, color = DangerRed, fontSize = 13.sp) }
        AuthButton(stringResource(R.string.signup_btn), authState is AuthState.Loading) {
            submitted = true
            authViewModel.signUp(name, email, password, refCode)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.have_account), color = Color.Gray)
            TextButton(onClick = {
                authViewModel.resetState()
                onNavigateToLogin()
            }) { Text(stringResource(R.string.login_now)) }
        }
    }
}
