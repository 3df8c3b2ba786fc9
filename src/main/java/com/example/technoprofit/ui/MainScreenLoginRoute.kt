package com.example.technoprofit.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.auth.LoginScreen

private class MainScreenLoginRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // After login, popUpTo(0) clears the whole back stack, so Back from Home cannot return to
        // the login screen.
        LoginScreen(
            viewModel = authViewModel,
            onNavigateToSignUp = { navController.navigate(Screen.SignUp.route) },
            onLoginSuccess = { navController.navigate(Screen.Home.route) { popUpTo(0) } }
        )
    }
}
