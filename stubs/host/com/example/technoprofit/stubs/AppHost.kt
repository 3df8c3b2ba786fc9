// Host side shared by the start command and the tests (not a stand-in): puts the Firebase
// stand-ins in a known state before MainActivity starts, creates signed-in accounts, and builds the
// launch intent. FirebaseApp and WorkManager are set up here as their providers do on a device (Robolectric
// starts no content providers).
package com.example.technoprofit.stubs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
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
        // WorkManager as androidx.startup's InitializationProvider sets it up on a device
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(context)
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
        // a token that carries the verification, as the app's verification screen gets it
        user.getIdToken(true).done()
        runBlocking { FirebaseUserService().createInitialUserData(user.uid, name, email, "") }
        if (onboarded) OnboardingPrefs.markDone(context)
        return user
    }

    /** The launcher intent; with [route] (a route of the NavHost, arguments as "?name=value&..."),
     *  it carries the deep-link extras of navigation-runtime that open that route above the start
     *  route: the ids of the root graph (0, it has no route) and of the destination (the hash of its
     *  internal route), in a new, cleared task so the NavHost builds the stack in place. */
    fun launchIntent(context: Context, route: String? = null): Intent =
        Intent(Intent.ACTION_MAIN).setClass(context, MainActivity::class.java).apply {
            route ?: return@apply
            val id = NavDestination.createRoute(route.substringBefore('?')).hashCode()
            putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, id))
            putExtra(NavController.KEY_DEEP_LINK_EXTRAS, Bundle().apply {
                route.substringAfter('?', "").split('&').filter { '=' in it }.forEach { putString(it.substringBefore('='), it.substringAfter('=')) }
            })
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

    fun <T> Task<T>.done(): T {
        while (!isComplete) ShadowLooper.idleMainLooper()
        return result
    }
}
