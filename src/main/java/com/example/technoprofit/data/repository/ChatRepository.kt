/*
 * Wraps the Firebase Realtime Database chat nodes for messages, moderation and the pinned message.
 * Message reads convert each child to ChatMessage, put the node key into id and sort by timestamp
 * ascending. Paged history comes from one-shot getMessages calls, while the observe functions turn
 * value listeners into callbackFlows that remove their listener when collection ends. Most writes
 * catch every exception and report success only as a Boolean or Result.
 */
package com.example.technoprofit.data.repository

import com.example.technoprofit.data.model.chat.ChatMessage
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class ChatRepository {

    private val db = FirebaseDatabase.getInstance()
    private val messagesRef = db.getReference("chat_messages")
    private val moderationRef = db.getReference("chat_moderation")
    private val pinnedRef = db.getReference("chat_pinned")
    /**
     * Number of messages per history page; getMessages returns at most this many.
     */
    private val PAGE_SIZE = 50

    /**
     * For older pages, pass the timestamp of the oldest message already shown; null loads the
     * newest page.
     */
    suspend fun getMessages(endBeforeTimestamp: Long? = null): List<ChatMessage> {
        return try {
            val query = if (endBeforeTimestamp != null) {
                // endBefore is strict, so messages with exactly the bound timestamp are excluded.
                // limitToLast keeps the 50 newest before it, for example 50 of 120 older messages.
                messagesRef.orderByChild("timestamp").endBefore(endBeforeTimestamp.toDouble()).limitToLast(PAGE_SIZE)
            } else {
                messagesRef.orderByChild("timestamp").limitToLast(PAGE_SIZE)
            }
            val snapshot = query.get().await()
            snapshot.children.mapNotNull { child ->
                child.getValue(ChatMessage::class.java)?.let { it.copy(id = child.key ?: it.id) }
            }.sortedBy { it.timestamp }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun observeNewMessages(startTimestamp: Long): Flow<ChatMessage> = callbackFlow {
        // startAfter is strict, so a message stamped exactly startTimestamp is never emitted.
        val query = messagesRef.orderByChild("timestamp").startAfter(startTimestamp.toDouble())
        // Every change delivers all messages after startTimestamp again; each key is sent once.
        val sentKeys = mutableSetOf<String>()
        
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.children.forEach { child ->
                    val msg = child.getValue(ChatMessage::class.java)
                    // A key already in sentKeys is skipped, so later edits or reactions on an
                    // emitted message produce no new emission.
                    if (msg != null && sentKeys.add(child.key ?: msg.id)) {
                        trySend(msg.copy(id = child.key ?: msg.id))
                    }
                }
            }
            override fun onCancelled(error: DatabaseError) {
                // Unlike the other listeners, cancellation ends this flow with the error.
                close(error.toException())
            }
        }
        
        query.addValueEventListener(listener)
        awaitClose { query.removeEventListener(listener) }
    }

    fun observeMessagesRealtime(limit: Int = 100): Flow<List<ChatMessage>> = callbackFlow {
        val query = messagesRef.orderByChild("timestamp").limitToLast(limit)
        
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val messages = snapshot.children.mapNotNull { child ->
                    child.getValue(ChatMessage::class.java)?.let { it.copy(id = child.key ?: it.id) }
                }.sortedBy { it.timestamp }
                // The whole window of up to limit messages is emitted on every change.
                trySend(messages)
            }

            override fun onCancelled(error: DatabaseError) {
                // Log the error but don't crash the chat repository flow.
                System.err.println("Firebase Chat Listener Cancelled/Denied: ${error.message}")
            }
        }
        
        query.addValueEventListener(listener)
        awaitClose { query.removeEventListener(listener) }
    }

    suspend fun sendMessage(message: ChatMessage): Result<Boolean> {
        return try {
            // push() builds the key on the client, so the write below goes to a new child.
            val key = messagesRef.push().key ?: return Result.failure(Exception("Failed to generate message key"))
            // The caller's id and timestamp are replaced; the timestamp comes from the device
            // clock.
            val msgToSave = message.copy(id = key, timestamp = System.currentTimeMillis())
            messagesRef.child(key).setValue(msgToSave).await()
            Result.success(true)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    suspend fun deleteMessage(messageId: String, isHardDelete: Boolean = false): Boolean {
        return try {
            if (isHardDelete) {
                messagesRef.child(messageId).removeValue().await()
            } else {
                // Soft delete uses two separate writes. If the second fails, isDeleted stays true,
                // the old text stays, and false is returned.
                messagesRef.child(messageId).child("isDeleted").setValue(true).await()
                messagesRef.child(messageId).child("text").setValue("🚫 تم حذف هذه الرسالة").await()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun editMessage(messageId: String, newText: String): Boolean {
        return try {
            val updates = mapOf(
                "text" to newText,
                "isEdited" to true
            )
            // updateChildren changes only these two fields and leaves reactions and other fields
            // as they are.
            messagesRef.child(messageId).updateChildren(updates).await()
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun toggleReaction(messageId: String, userId: String, reaction: String) {
        try {
            val ref = messagesRef.child(messageId).child("userReactions").child(userId)
            // Each user has at most one reaction per message, stored under their userId.
            val currentReaction = ref.get().await().getValue(String::class.java)
            // Sending the same reaction again removes it, and a different one replaces it. Errors
            // are only printed.
            if (currentReaction == reaction) {
                ref.removeValue().await()
            } else {
                ref.setValue(reaction).await()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun observePinnedMessage(): Flow<ChatMessage?> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing node gives null, which collectors read as no pinned message. The id is
                // not taken from the key here.
                val pinned = snapshot.getValue(ChatMessage::class.java)
                trySend(pinned)
            }
            override fun onCancelled(error: DatabaseError) {
                System.err.println("Pinned message listener cancelled: ${error.message}")
            }
        }
        pinnedRef.addValueEventListener(listener)
        awaitClose { pinnedRef.removeEventListener(listener) }
    }

    suspend fun pinMessage(message: ChatMessage): Boolean {
        return try {
            // Stores a full copy, so later edits or deletions of the original message do not
            // change the pinned copy.
            pinnedRef.setValue(message).await()
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun unpinMessage(): Boolean {
        return try {
            pinnedRef.removeValue().await()
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun isUserMuted(userId: String): Boolean {
        return try {
            val snapshot = moderationRef.child("mutes").child(userId).get().await()
            if (snapshot.exists()) {
                // A missing until reads as 0, so the user counts as not muted.
                val until = snapshot.child("until").getValue(Long::class.java) ?: 0L
                until > System.currentTimeMillis()
            } else false
        } catch (e: Exception) {
            // A read failure reports the user as not muted.
            false
        }
    }

    suspend fun muteUser(adminId: String, targetUserId: String, durationMinutes: Int, reason: String): Boolean {
        return try {
            // 30 minutes gives 30 * 60 = 1800, then * 1000L = 1,800,000 ms past now. The Long
            // literal makes the final product Long.
            val muteUntil = System.currentTimeMillis() + (durationMinutes * 60 * 1000L)
            val data = mapOf(
                "adminId" to adminId,
                "targetUserId" to targetUserId,
                "until" to muteUntil,
                "reason" to reason,
                "timestamp" to System.currentTimeMillis()
            )
            // setValue replaces any earlier mute for this user, including its until time.
            moderationRef.child("mutes").child(targetUserId).setValue(data).await()
            true
        } catch (e: Exception) {
            false
        }
    }
}
