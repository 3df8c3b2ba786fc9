// Host side shared by the start command and the tests (not a stand-in): puts the Firebase
// stand-ins in a known state before MainActivity starts, creates signed-in accounts, and builds the
// launch intent. FirebaseApp is set up here as FirebaseInitProvider does on a device (Robolectric
// starts no content providers).
package com.example.technoprofit.stubs

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.technoprofit.MainActivity
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.ui.screens.onboarding.OnboardingPrefs
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

object AppHost {
    fun reset(context: Context) {
        FirebaseApp.initializeApp(context)
        FirebaseAuth.getInstance().reset()
        FirebaseDatabase.resetForTests()
    }

    /** An e-mail account, signed in, verified unless told otherwise, with the users/{uid} node the
     *  app's FirebaseUserService writes at sign-up; onboarding marked done unless told otherwise. */
    fun signIn(context: Context, email: String, password: String = "secret123", name: String = "متداول",
               verified: Boolean = true, onboarded: Boolean = true): FirebaseUser {
        val auth = FirebaseAuth.getInstance()
        val user = auth.createUserWithEmailAndPassword(email, password).done().user!!
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build()).done()
        user.sendEmailVerification().done()
        if (verified) auth.openVerificationLink(email)
        user.reload().done()
        runBlocking { FirebaseUserService().createInitialUserData(user.uid, name, email, "") }
        if (onboarded) OnboardingPrefs.markDone(context)
        return user
    }

    /** The launcher intent; with [route], the NavHost opens that route (each route is a deep link
     *  of its destination). */
    fun launchIntent(context: Context, route: String? = null): Intent =
        Intent(Intent.ACTION_MAIN).setClass(context, MainActivity::class.java).apply {
            route?.let { data = Uri.parse("android-app://androidx.navigation/$it") }
        }

    fun <T> Task<T>.done(): T {
        while (!isComplete) ShadowLooper.idleMainLooper()
        return result
    }
}
