package com.example.technoprofit

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.ui.MainScreenAiFabContent
import com.example.technoprofit.ui.MainScreenBottomBar
import com.example.technoprofit.ui.MainScreenNavHostContent
import com.example.technoprofit.ui.motion.rememberReduceMotion
import com.example.technoprofit.ui.navigation.Screen
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.profile.ProfileViewModel
import com.example.technoprofit.ui.splash.AnimatedSplash

/**
 * The app's whole screen: the forced update screen when it is set; otherwise the bottom bar, the
 * NavHost and the draggable AI button, with the optional update dialog and, on first launch, the
 * splash on top until both its animation and the first data are done.
 */
@Composable
fun MainContent(
    activity: MainActivity,
    showUpdateScreen: MutableState<Boolean>,
    updateUrl: MutableState<String>,
    isDataReady: MutableState<Boolean>,
    softUpdate: MutableState<Pair<Int, String>?>,
    updatePrefs: SharedPreferences,
    showSplash: MutableState<Boolean>,
    openedViaNotification: Boolean
) {
    val openUpdateLink = { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl.value))) }
    if (showUpdateScreen.value) {
        Column(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("تحديث مطلوب", fontSize = 24.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(12.dp))
            Text("هذه النسخة لم تعد مدعومة، حدّث التطبيق للمتابعة.", textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            Button(onClick = openUpdateLink, modifier = Modifier.fillMaxWidth()) { Text("تحديث الآن") }
        }
        return
    }

    val authViewModel: AuthViewModel = viewModel()
    val profileViewModel: ProfileViewModel = viewModel()
    val currentUser = authViewModel.currentUser.collectAsState()
    val navController = rememberNavController()
    val reduceMotion = rememberReduceMotion()
    // Nobody signed in: log-in; signed in but not verified: verification; else home, which sends
    // a user who has not finished onboarding on to onboarding.
    val startDest = remember {
        val user = authViewModel.currentUser.value
        when {
            user == null -> Screen.Login.route
            AuthViewModel.REQUIRE_EMAIL_VERIFICATION && !user.isEmailVerified -> Screen.EmailVerification.route
            else -> Screen.Home.route
        }
    }
    // The first data is the signed-in user's node; with nobody signed in there is none to wait for.
    LaunchedEffect(currentUser.value?.uid) {
        currentUser.value?.uid?.let { FirebaseUserService().getUserData(it) }
        isDataReady.value = true
    }

    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidth = with(density) { configuration.screenWidthDp.dp.toPx() }
    val screenHeight = with(density) { configuration.screenHeightDp.dp.toPx() }
    val fabSize = with(density) { 56.dp.toPx() }
    // Starts above the bottom bar.
    val aiPos = remember { mutableStateOf(Offset(0f, -with(density) { 80.dp.toPx() })) }

    Box(Modifier.fillMaxSize()) {
        Scaffold(bottomBar = { MainScreenBottomBar(navController, reduceMotion) }) { padding ->
            MainScreenNavHostContent(navController, startDest, reduceMotion, authViewModel, activity, profileViewModel, currentUser)(padding)
        }
        MainScreenAiFabContent(navController, screenWidth, fabSize, screenHeight, aiPos)()

        val update = softUpdate.value
        if (update != null && !showSplash.value) {
            AlertDialog(
                onDismissRequest = { softUpdate.value = null },
                title = { Text("تحديث جديد متوفر") },
                text = { Text(update.second) },
                confirmButton = {
                    Button(onClick = { softUpdate.value = null; openUpdateLink() }) { Text("تحديث") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        // checkForUpdate shows this version no more.
                        updatePrefs.edit().putInt("dismissed_version", update.first).apply()
                        softUpdate.value = null
                    }) { Text("لاحقاً") }
                }
            )
        }

        var splashDone by remember { mutableStateOf(false) }
        LaunchedEffect(splashDone, isDataReady.value) {
            if (splashDone && isDataReady.value) showSplash.value = false
        }
        if (showSplash.value) {
            AnimatedSplash(short = openedViaNotification, onFinished = { splashDone = true })
        }
    }
}
