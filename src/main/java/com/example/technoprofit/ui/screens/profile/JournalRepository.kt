/*
 * Keeps trading journal entries as one Gson JSON list in private SharedPreferences and mirrors
 * them under a per-user Firebase Realtime Database path when a user is signed in. Local writes
 * happen first; cloud writes are fired without awaiting. syncWithCloud reads the cloud copy,
 * uploads local-only entries and stores the merged list locally.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.tasks.await

class JournalRepository(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("trading_journal_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getEntries(): List<JournalEntry> {
        // A missing key yields an empty list; a JSON null also falls back to empty.
        val json = prefs.getString("entries", null) ?: return emptyList()
        val type = object : TypeToken<List<JournalEntry>>() {}.type
        return gson.fromJson(json, type) ?: emptyList()
    }

    fun saveEntry(entry: JournalEntry) {
        val current = getEntries().toMutableList()
        // Index 0 keeps the newest entry first, matching the descending timestamp order sync
        // produces.
        current.add(0, entry)
        saveLocal(current)
        // Upload to Firebase automatically if logged in
        cloudRef()?.child(entry.id)?.setValue(entry)
    }

    fun clearAllEntries() {
        prefs.edit().remove("entries").apply()
        // Deletes the user's whole cloud node, or nothing when signed out.
        cloudRef()?.removeValue()
    }

    private fun saveLocal(entries: List<JournalEntry>) {
        prefs.edit().putString("entries", gson.toJson(entries)).apply()
    }

    private fun cloudRef(): DatabaseReference? {
        val user = FirebaseAuth.getInstance().currentUser ?: return null
        val uid = user.uid ?: return null
        return FirebaseDatabase.getInstance().getReference("trading_journal/$uid")
    }

    /**
     * Reads entries from Firebase, merges them with local preference entries,
     * updates local data, pushes missing local entries to the cloud, and returns the merged list.
     */
    suspend fun syncWithCloud(): List<JournalEntry> {
        val ref = cloudRef() ?: return getEntries()
        val localList = getEntries()
        try {
            // After 6 seconds the timeout is caught below, returning the local list unchanged.
            val cloudList = withTimeout(6000L) {
                ref.get().await().children.mapNotNull { it.getValue(JournalEntry::class.java) }
            }
            
            val cloudIds = cloudList.map { it.id }.toSet()
            // Upload entries present locally but not in cloud
            localList.filter { it.id !in cloudIds }.forEach {
                ref.child(it.id).setValue(it)
            }
            
            // Combine distinct entries
            val merged = (localList + cloudList).distinctBy { it.id }
                .sortedByDescending { it.timestamp }
            saveLocal(merged)
            return merged
        } catch (e: Exception) {
            return localList
        }
    }
}
