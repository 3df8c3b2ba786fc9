package com.example.technoprofit.ui.screens.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.fillMaxWidth
import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.SuccessGreen

@Composable
fun EmailVerificationScreen(
    authViewModel: AuthViewModel,
    onVerified: () -> Unit,
    onGoToLogin: () -> Unit
) {
    val authState by authViewModel.authState.collectAsState()
    val user by authViewModel.currentUser.collectAsState()

    // reloadUser sets Authenticated only once the address is verified.
    LaunchedEffect(authState) {
        if (authState is AuthState.Authenticated && authViewModel.currentUser.value?.isEmailVerified == true) onVerified()
    }

    AuthForm {
        Text(stringResource(R.string.verify_email_title), fontSize = 24.sp, fontWeight = FontWeight.Black)
        Text(stringResource(R.string.verify_email_msg), color = Color.Gray, fontSize = 14.sp, textAlign = TextAlign.Center)
        user?.email?.let { Text(it, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.height(8.dp))
        when (val s = authState) {
            is AuthState.Success -> Text(stringResource(R.string.verify_email_sent), color = SuccessGreen)
            is AuthState.Error -> Text(s.message, color = DangerRed)
            else -> {}
        }
        AuthButton(stringResource(R.string.i_verified), authState is AuthState.Loading) {
            // From Idle, so a user who was already Authenticated (unverified) is seen again.
            authViewModel.resetState()
            authViewModel.reloadUser()
        }
        OutlinedButton(onClick = { authViewModel.resendVerification() }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.resend_link))
        }
        TextButton(onClick = onGoToLogin) { Text(stringResource(R.string.back)) }
    }
}
