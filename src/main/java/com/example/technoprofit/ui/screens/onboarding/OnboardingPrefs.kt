/*
 * Stores one onboarding-completed flag in private SharedPreferences; isDone returns false until
 * markDone has run.
 */
package com.example.technoprofit.ui.screens.onboarding

import android.content.Context

object OnboardingPrefs {
    private const val PREFS = "onboarding"
    private const val KEY_DONE = "done_v1"

    fun isDone(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return sp.getBoolean(KEY_DONE, false)
    }

    fun markDone(context: Context) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // apply writes to disk in the background, but an immediate isDone already sees true.
        sp.edit().putBoolean(KEY_DONE, true).apply()
    }
}
