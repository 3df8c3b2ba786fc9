/*
 * Reads, creates and updates user records under the Realtime Database "users" node, along with the
 * referral_codes, deleted_accounts and referral_claims nodes beside it. createInitialUserData
 * writes the new user, indexes that user's own referral code, and then, if a code was entered,
 * rewarderInviter looks it up in that index to credit the inviter. buildReferralIndex rebuilds the
 * same index from every user record. One-off reads and writes suspend on Firebase tasks through
 * await, while observeUserData streams live changes as a Flow.
 */
package com.example.technoprofit.data.remote

import android.util.Log
import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import java.util.HashMap
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class FirebaseUserService {

    /**
     * Every user record sits at "users/<uid>", and the other nodes are reached from the database
     * root.
     */
    private val db: DatabaseReference = FirebaseDatabase
        .getInstance()
        .getReference("users")

    suspend fun getUserData(uid: String): UserData? {
        return try {
            // Any failure, including a failed conversion, returns null, so callers cannot tell a
            // missing user from an error.
            val snapshot = db.child(uid).get().await()
            snapshot.getValue(UserData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun createInitialUserData(uid: String, name: String, email: String, refCodeUsed: String) {
        val cleanRef = refCodeUsed.trim().uppercase()
        // The code is the first six characters of the uid in upper case, so uid "ab12cdXYZ" gives
        // "AB12CD".
        val myRefCode = uid.take(6).uppercase()
        // 7,200,000 ms is two hours.
        val trialDuration = 7200000L
        
        // Check if this email was previously deleted; a failed check counts as not deleted
        val isDeletedAccount = try {
            val emailHash = AuthViewModel.emailHash(email)
            val deleteSnapshot = FirebaseDatabase.getInstance()
                .getReference("deleted_accounts/$emailHash")
                .get().await()
            deleteSnapshot.exists()
        } catch (e: Exception) { 
            false 
        }

        // An email found in deleted_accounts gets 0 instead of 3 and 0L instead of a trial end of
        // now plus two hours.
        val user = UserData(
            uid,
            name,
            email,
            myRefCode,
            cleanRef,
            0,
            if (isDeletedAccount) 0 else 3,
            0.0,
            0.0,
            if (isDeletedAccount) 0L else (System.currentTimeMillis() + trialDuration)
        )

        // If this write throws, the exception leaves the method, so neither the index entry nor
        // the inviter reward happens.
        db.child(uid).setValue(user).await()
        
        // Index the referral code
        try {
            // A failed index write is swallowed, which leaves this code unresolvable until
            // buildReferralIndex runs.
            FirebaseDatabase.getInstance().getReference("referral_codes/$myRefCode").setValue(uid).await()
        } catch (e: Exception) {
        }

        if (cleanRef.isNotEmpty()) {
            rewardInviter(cleanRef)
        }
    }

    private suspend fun rewardInviter(inviterCode: String) {
        val cleanInviterCode = inviterCode.trim().uppercase()
        if (cleanInviterCode.isEmpty()) return
        try {
            Log.d("ReferralSystem", "Attempting to reward inviter with code: $cleanInviterCode")
            
            // 1. Find user by referral code
            val inviterUid = FirebaseDatabase.getInstance()
                .getReference("referral_codes/$cleanInviterCode")
                .get().await().getValue(String::class.java)
            
            if (inviterUid.isNullOrBlank()) {
                Log.w("ReferralSystem", "No user found with referral code: $cleanInviterCode")
                return
            }
            
            // 2. PREVENT SELF-REFERRAL
            val currentUser = FirebaseAuth.getInstance().currentUser ?: return
            if (inviterUid == currentUser.uid) return
            
            // The server adds 1, so concurrent rewards to the same inviter do not overwrite each
            // other.
            val incrementVal = ServerValue.increment(1)

            // 3. ATOMIC CLAIM & REWARD
            // Updates claims record, points, credits, and referral count in a single batch
            val updates = mapOf<String, Any?>(
                "referral_claims/${currentUser.uid}" to inviterUid, // Records which inviter this user rewarded
                "users/$inviterUid/points" to incrementVal,
                "users/$inviterUid/aiCredits" to incrementVal,
                "users/$inviterUid/totalReferrals" to incrementVal
            )

            // All four paths are applied in one multi-path update, so either all of them change or
            // none do.
            FirebaseDatabase.getInstance().reference.updateChildren(updates).await()
            Log.d("ReferralSystem", "Successfully rewarded inviter: $inviterUid")
        } catch (e: Exception) { 
            Log.e("ReferralSystem", "Error rewarding inviter", e)
        }
    }

    suspend fun buildReferralIndex(): Int {
        val snapshot = db.readFull()
        val indexMap = HashMap<String, Any>()
        for (userSnap in snapshot.children) {
            val uid  = userSnap.key ?: continue
            val code = userSnap.child("referralCode")
                .getValue(String::class.java)
                ?.trim()?.uppercase() ?: ""
            // Realtime Database keys cannot contain . / # $ [ ], so such codes are left out rather
            // than failing the whole batch.
            if (code.isNotEmpty() &&
                !code.contains('.') && !code.contains('/') &&
                !code.contains('#') && !code.contains('$') &&
                !code.contains('[') && !code.contains(']')) {
                // If two users share a code, the later child in iteration order wins.
                indexMap["referral_codes/$code"] = uid
            }
        }
        if (indexMap.isNotEmpty()) {
            // All entries are written in one update, and the write is skipped when nothing
            // qualifies; the method returns the count of entries.
            FirebaseDatabase.getInstance().reference.updateChildren(indexMap).await()
        }
        return indexMap.size
    }

    suspend fun updateAiCredits(uid: String, newCredits: Int) {
        db.child(uid).child("aiCredits").setValue(newCredits).await()
    }

    suspend fun redeemVip(uid: String): Boolean {
        val user = getUserData(uid) ?: return false
        // At least 50 points are required, so 70 points become 20.
        if (user.points < 50) return false

        val newPoints = user.points - 50
        // An active VIP term is extended from its current end; otherwise the 30 days
        // (2,592,000,000 ms) start from now.
        val baseDate = if (user.isVipActive) user.vipUntil else System.currentTimeMillis()
        val thirtyDays = 30L * 24 * 60 * 60 * 1000
        val newVipUntil = baseDate + thirtyDays

        db.child(uid).updateChildren(mapOf(
            "points" to newPoints,
            "vipUntil" to newVipUntil
        )).await()
        
        return true
    }

    suspend fun updateUserRole(uid: String, newRole: String): Boolean {
        return try {
            db.child(uid).child("role").setValue(newRole).await()
            true
        } catch (e: Exception) {
            // Failure is reported only through the false return and the printed trace.
            e.printStackTrace()
            false
        }
    }

    fun observeUserData(uid: String): Flow<UserData?> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A node that is missing or cannot be read as a user is emitted as null.
                val user = snapshot.getValue(UserData::class.java)
                trySend(user)
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled listener ends the flow with the database error.
                close(error.toException())
            }
        }

        db.child(uid).addValueEventListener(listener)
        // The listener is removed once the collector stops, so the same listener instance has to
        // be passed here.
        awaitClose { db.child(uid).removeEventListener(listener) }
    }
}
