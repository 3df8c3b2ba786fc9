package com.example.technoprofit.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tracks which academy lessons a user has completed and grants a point per
 * lesson. Completed-lesson ids are mirrored to Firebase
 * (users/{uid}/academyProgress) and cached locally so the check survives
 * offline visits. Points are only granted the first time a lesson is marked
 * done, and only when the user is signed in.
 */
class AcademyProgressRepository(context: Context) {

    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences("academy_progress", Context.MODE_PRIVATE)

    private fun uid(): String? = FirebaseAuth.getInstance().currentUser?.uid

    private fun localKey(): String = "done_${uid() ?: "guest"}"

    fun localCompleted(): Set<String> =
        prefs.getStringSet(localKey(), emptySet()) ?: emptySet()

    suspend fun loadCompleted(): Set<String> {
        val local = localCompleted()
        val userId = uid() ?: return local
        val remote = withTimeoutOrNull(5_000) {
            try {
                FirebaseDatabase.getInstance().getReference("users/$userId/academyProgress")
                    .get().await()
                    .children.mapNotNull { it.key }.toSet()
            } catch (e: Exception) { null }
        } ?: emptySet()
        val merged = local + remote
        if (merged != local) prefs.edit().putStringSet(localKey(), merged).apply()
        return merged
    }

    enum class LessonResult { ALREADY_DONE, POINT_ADDED, DONE_NO_POINT, SAVED_OFFLINE }

    suspend fun markCompleted(videoId: String): LessonResult {
        val localSet = localCompleted()
        if (videoId in localSet) return LessonResult.ALREADY_DONE
        // Cache locally right away (for guests; a signed-in user's lesson stays cached only once
        // the server has it).
        prefs.edit().putStringSet(localKey(), localSet + videoId).apply()

        val userId = uid() ?: return LessonResult.SAVED_OFFLINE
        return try {
            val userRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users/$userId")
            // Re-check remote so an already recorded lesson is not paid again.
            val existing = userRef.child("academyProgress/$videoId").get().await()
            if (existing.exists()) LessonResult.ALREADY_DONE else {
                try {
                    userRef.updateChildren(mapOf(
                        "academyProgress/$videoId" to ServerValue.TIMESTAMP,
                        "points" to ServerValue.increment(1),
                        "lastPointAt" to ServerValue.TIMESTAMP,
                        "lastLesson" to videoId
                    )).await()
                    LessonResult.POINT_ADDED
                } catch (e: Exception) {
                    // If the points update fails, still record completion.
                    try {
                        userRef.child("academyProgress/$videoId")
                            .setValue(ServerValue.TIMESTAMP).await()
                        LessonResult.DONE_NO_POINT
                    } catch (e2: Exception) { LessonResult.SAVED_OFFLINE }
                }
            }
        } catch (e: Exception) {
            LessonResult.SAVED_OFFLINE
        }.also {
            // Not on the server: uncached again, so a later visit can send it.
            if (it == LessonResult.SAVED_OFFLINE) prefs.edit().putStringSet(localKey(), localCompleted() - videoId).apply()
        }
    }

    // ---- trading-level persistence ----

    fun savedLevel(): String? = prefs.getString("level", null)

    fun saveLevel(level: String) {
        prefs.edit().putString("level", level).apply()
        val userId = uid() ?: return
        FirebaseDatabase.getInstance()
            .getReference("users/$userId/tradingLevel").setValue(level)
    }
}
