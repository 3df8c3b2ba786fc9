/*
 * Keeps price alerts in two places: a JSON list in shared preferences and a per-user node under
 * price_alerts in Firebase Realtime Database. Each write method changes the local list first and
 * then the remote node. getAlertsFlow emits the cached list at once. On every remote change it
 * merges remote and cached alerts, stores the merge locally and emits it. The local list is shared
 * state that the write methods and the listener each read and rewrite in full.
 */
package com.example.technoprofit.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.technoprofit.data.model.PriceAlert
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class PriceAlertRepository(context: Context) {
    private val db = FirebaseDatabase.getInstance().getReference("price_alerts")
    private val auth = FirebaseAuth.getInstance()
    
    // Local cache of alerts, used as a fallback when Firebase is unavailable
    private val prefs = context.getSharedPreferences("local_price_alerts", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun getLocalAlerts(): List<PriceAlert> {
        // A missing key yields an empty list without parsing.
        val json = prefs.getString("alerts_list", null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<PriceAlert>>() {}.type
            gson.fromJson<List<PriceAlert>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
    
    // Standalone one-time getter
    fun getLocalAlertsList(): List<PriceAlert> {
        return getLocalAlerts()
    }

    private fun saveLocalAlerts(list: List<PriceAlert>) {
        prefs.edit().putString("alerts_list", gson.toJson(list)).apply()
    }

    fun getAlertsFlow(): Flow<List<PriceAlert>> = callbackFlow {
        // Emit cached alerts first
        trySend(getLocalAlerts())

        val userId = auth.currentUser?.uid
        if (userId == null) {
            // Without a signed-in user the flow ends after the cached emission and does not wait
            // for a later sign-in.
            close()
            return@callbackFlow
        }

        val userAlertsRef = db.child(userId)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val remoteList = mutableListOf<PriceAlert>()
                for (child in snapshot.children) {
                    val alert = child.getValue(PriceAlert::class.java)
                    if (alert != null) {
                        // Use the snapshot key as the alert id
                        val finalAlert = alert.copy(id = child.key ?: alert.id)
                        remoteList.add(finalAlert)
                    }
                }
                
                // Merge remote alerts with local ones, remote entries win on duplicate ids
                val localList = getLocalAlerts()
                // distinctBy keeps the first occurrence, so remote [a, b] plus local [b', c] gives
                // a, b, c, then ordered newest createdAt first.
                val merged = (remoteList + localList).distinctBy { it.id }.sortedByDescending { it.createdAt }
                
                // Persist the merged list locally
                saveLocalAlerts(merged)
                trySend(merged)
            }

            override fun onCancelled(error: DatabaseError) {
                // Fall back to the local alerts
                System.err.println("Firebase PriceAlert Listener Cancelled/Denied: ${error.message}")
                // The flow stays open after this, but it gets no further remote updates.
                trySend(getLocalAlerts())
            }
        }
        userAlertsRef.addValueEventListener(listener)
        // The listener lives only as long as a collector, and is detached when collection is
        // cancelled.
        awaitClose { userAlertsRef.removeEventListener(listener) }
    }

    suspend fun saveAlert(alert: PriceAlert): Boolean {
        var currentUser = auth.currentUser
        if (currentUser == null) {
            try {
                // Anonymous sign-in gives the alert a uid; if it fails, the exception is only
                // printed and the alert is stored under user_default.
                auth.signInAnonymously().await()
                currentUser = auth.currentUser
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val userId = currentUser?.uid ?: "user_default"
        // push().key builds a new id on the client without a network round trip, so the same id is
        // used for the cache and the remote node.
        val alertId = db.child(userId).push().key ?: UUID.randomUUID().toString()
        val finalAlert = alert.copy(id = alertId, userId = userId, createdAt = System.currentTimeMillis())

        // 1. Save to the local cache first
        val currentList = getLocalAlerts().toMutableList()
        // Inserting at index 0 keeps the newest alert first, like the descending createdAt order
        // of the merged list.
        currentList.add(0, finalAlert)
        saveLocalAlerts(currentList)

        // 2. Perform standard async Firebase write
        return try {
            db.child(userId).child(alertId).setValue(finalAlert).await()
            Log.d("PriceAlertRepo", "FIREBASE NODE CREATED SUCCESSFULLY: price_alerts/$userId/$alertId")
            true
        } catch (e: Exception) {
            Log.e("PriceAlertRepo", "FIREBASE WRITE PERMISSION ERROR: ${e.message}", e)
            false
        }
    }

    suspend fun deleteAlert(alertId: String): Boolean {
        // Remove from local disk
        val currentList = getLocalAlerts().filterNot { it.id == alertId }
        saveLocalAlerts(currentList)

        // With no signed-in user only the local copy exists, so removing it counts as success.
        val user = auth.currentUser ?: return true
        return try {
            db.child(user.uid).child(alertId).removeValue().await()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun toggleAlertActive(alertId: String, isActive: Boolean): Boolean {
        // Update in local disk
        val currentList = getLocalAlerts().map {
            if (it.id == alertId) it.copy(isActive = isActive) else it
        }
        saveLocalAlerts(currentList)

        val user = auth.currentUser ?: return true
        return try {
            // Only the isActive child is written, leaving the alert's other remote fields
            // untouched.
            db.child(user.uid).child(alertId).child("isActive").setValue(isActive).await()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
