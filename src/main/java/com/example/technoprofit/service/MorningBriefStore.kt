package com.example.technoprofit.service

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The latest market brief: kept in prefs `morning_brief` across launches and published to open
 * cards while the app runs.
 */
object MorningBriefStore {
    data class Brief(val text: String, val updatedAt: Long)

    private const val PREFS = "morning_brief"
    private val latest = MutableStateFlow<Brief?>(null)

    fun cached(ctx: Context): Brief? {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val text = prefs.getString("text", null) ?: return null
        return Brief(text, prefs.getLong("updatedAt", 0L))
    }

    fun observe(): Flow<Brief?> = latest.asStateFlow()

    fun cache(ctx: Context, b: Brief) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("text", b.text)
            .putLong("updatedAt", b.updatedAt)
            .apply()
        latest.value = b
    }
}
