/*
 * Turns the Firebase "signals" node into flows of parsed Signal objects, filling in message text
 * from the "signals_vip" node when a signed-in user can read it. Each public flow combines a raw
 * snapshot stream from observe with the VIP key-to-message map from vipMessagesFlow. It re-runs
 * parseChildren on the Default dispatcher whenever either source emits. parseChildren walks
 * children in snapshot order and folds later messages into earlier signals that share an identity
 * or a pair and timeframe, so updates to one trade collapse into a single Signal. VIP children
 * whose text is not yet readable become placeholders that keep only the count of open targets.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.Signal
import com.example.technoprofit.data.model.SignalIdentity
import com.example.technoprofit.util.SignalParser
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

class FirebaseSignalService {
    // We connect to the "signals" node in Firebase
    private val database: DatabaseReference = FirebaseDatabase.getInstance().getReference("signals")
    /**
     * Its children are looked up by the vipRef value that "signals" children carry, and it is read
     * only while a user is signed in.
     */
    private val vipDatabase: DatabaseReference = FirebaseDatabase.getInstance().getReference("signals_vip")

    /**
     * Observes all signals, merges in the VIP messages and parses them into the App's Signal format.
     */
    fun getSignalsFlow(): Flow<List<Signal>> {
        // combine emits only after both sources have emitted once. vipMessagesFlow sends an empty
        // map immediately, so public signals appear without waiting for auth and are parsed again
        // when VIP text arrives.
        return combine(observe(database), vipMessagesFlow()) { snapshot, vipMessages ->
            parseSignals(snapshot, vipMessages)
        }.flowOn(Dispatchers.Default)
    }

    private companion object {
        /**
         * Size of the key-ordered window that the latest-signal query reads.
         */
        const val HOME_SIGNAL_LIMIT = 50
    }

    fun getLatestSignalFlow(): Flow<Signal?> {
        // Only the 50 highest keys are read, so an update whose original message lies outside this
        // window is parsed on its own instead of being merged.
        val latestBySequenceQuery = database
            .orderByKey()
            .limitToLast(HOME_SIGNAL_LIMIT)

        // Picks the largest revision. Ties go to the greater firebaseKey, for example two signals
        // both at revision 0 because their timestamp was missing. Returns null when no child
        // parses.
        return combine(observe(latestBySequenceQuery), vipMessagesFlow()) { snapshot, vipMessages ->
            parseSignals(snapshot, vipMessages).maxWithOrNull(
                compareBy<Signal> { it.revision }
                    .thenBy { it.firebaseKey }
            )
        }.flowOn(Dispatchers.Default)
    }

    /**
     * Re-subscribes to signals_vip on every ID-token change, so the value listener always matches
     * the current auth state. distinctUntilChanged drops repeated equal maps, such as the empty
     * map sent again on sign-out, which avoids a needless re-parse.
     */
    private fun vipMessagesFlow(): Flow<Map<String, String>> = callbackFlow {
        val auth = FirebaseAuth.getInstance()
        var currentListener: ValueEventListener? = null

        fun emptyVipMessages() {
            trySend(emptyMap())
        }

        // Seeds the flow so combine in the public flows can start before any auth callback runs.
        emptyVipMessages()

        val authListener = FirebaseAuth.IdTokenListener { firebaseAuth ->
            currentListener?.let(vipDatabase::removeEventListener)
            currentListener = null

            val user = firebaseAuth.currentUser
            if (user == null) {
                emptyVipMessages()
                return@IdTokenListener
            }

            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    trySend(
                        snapshot.children.mapNotNull { child ->
                            val key = child.key ?: return@mapNotNull null
                            // A VIP child may be a bare string or a map with a message field; a
                            // child of any other shape is left out of the map.
                            val message = when (val value = child.value) {
                                is String -> value
                                is Map<*, *> -> value["message"]?.toString()
                                else -> null
                            } ?: return@mapNotNull null
                            key to message
                        }.toMap()
                    )
                }

                override fun onCancelled(error: DatabaseError) {
                    // When the read fails or is denied, the flow falls back to no VIP text, so
                    // signals still parse as placeholders and the flow does not fail.
                    emptyVipMessages()
                }
            }
            currentListener = listener
            vipDatabase.addValueEventListener(listener)
        }

        auth.addIdTokenListener(authListener)
        awaitClose {
            auth.removeIdTokenListener(authListener)
            currentListener?.let(vipDatabase::removeEventListener)
        }
    }.distinctUntilChanged()

    private fun observe(query: Query): Flow<DataSnapshot> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                trySend(snapshot)
            }

            override fun onCancelled(error: DatabaseError) {
                // Cancellation ends this flow with an exception, which also terminates the combine
                // in the public flows.
                close(error.toException())
            }
        }
        query.addValueEventListener(listener)
        awaitClose { query.removeEventListener(listener) }
    }

    private fun parseSignals(snapshot: DataSnapshot, vipMessages: Map<String, String>): List<Signal> {
        return parseChildren(snapshot.children, vipMessages)
    }

    /**
     * Merging depends on iteration order: a child can merge only into an identity recorded by an
     * earlier child, so the first message of a trade must come before its updates.
     */
    fun parseChildren(children: Iterable<DataSnapshot>, vipMessages: Map<String, String>): List<Signal> {
        val signalsByIdentity = mutableMapOf<String, Signal>()
        // Firebase keys per identity, used for sorting
        val keysByIdentity = mutableMapOf<String, String>()
        // Maps "PAIR|timeframe" to identities in insertion order. It lets an update that resolves
        // to an unseen identity attach to an earlier matching signal.
        val identityByPairAndTimeframe = mutableMapOf<String, MutableList<String>>()

        children.forEach { child ->
            try {
                val key = child.key ?: return@forEach
                val rawValue = child.value ?: return@forEach
                val value = rawValue as? Map<*, *>
                val vipRef = value?.get("vipRef")?.toString()
                val tradeRef = value?.get("tradeRef")?.toString()
                val vipContent = vipRef?.let { vipMessages[it] }
                // True when the child points at VIP text that isn't in the map (signed out, denied
                // or not yet loaded); the public message is used in its place.
                val vipPending = vipRef != null && vipContent == null
                val messageContent = vipContent
                    ?: when (rawValue) {
                        is String -> rawValue
                        else -> value?.get("message")?.toString()
                    }
                
                // A blank or missing message, or one that SignalParser.parse returns null for,
                // skips the child without logging.
                if (!messageContent.isNullOrBlank()) {
                    val parsedSignal = SignalParser.parse(messageContent) ?: return@forEach
                    val signal = if (vipPending) {
                        // VIP content not available yet: keep only the number of open targets
                        val targetCount = messageContent.lines().count {
                            // Example: the lines "TP1 1.1000", "TP2 1.1050 HIT" and "TP3 1.1100"
                            // give targetCount 2, so tps becomes [0.0, 0.0].
                            Regex("\\bTP\\d+\\b", RegexOption.IGNORE_CASE).containsMatchIn(it) &&
                                !it.contains("HIT", ignoreCase = true)
                        }
                        // tradeRef keeps the placeholder id the same across children of one trade;
                        // the child key is the fallback.
                        val stableVipId = "vip_${tradeRef ?: key}"
                        parsedSignal.copy(
                            id = stableVipId,
                            legacyId = stableVipId,
                            category = "VIP Premium",
                            tps = List(targetCount) { 0.0 },
                            entry = "",
                            sl = ""
                        )
                    } else {
                        parsedSignal
                    }
                    
                    // A missing timestamp becomes 0, which ranks lowest in getLatestSignalFlow.
                    val timestamp = child.child("timestamp").getValue(Long::class.java) ?: 0L
                    val messageId = SignalIdentity.resolve(key, signal.legacyId)
                    // Example: pair "eurusd" with timeframe "H1" gives "EURUSD|H1". Pair matching
                    // ignores case, while timeframe matching does not.
                    val pairTimeframeKey = "${signal.pair.uppercase()}|${signal.timeframe}"
                    // A known identity always merges. A pending VIP placeholder with a new
                    // identity never merges by pair, and any other message may merge by pair and
                    // timeframe.
                    val targetIdentity = if (messageId in signalsByIdentity) {
                        messageId
                    } else if (vipPending) {
                        null
                    } else {
                        // Takes the earliest stored signal with the same pair and timeframe whose
                        // entry equals this one, or where either entry is blank. Entries 1.2000
                        // and 1.2050 stay separate, while an update with no entry merges into the
                        // first EURUSD|H1 signal.
                        identityByPairAndTimeframe[pairTimeframeKey].orEmpty().firstOrNull { candidateId ->
                            val candidate = signalsByIdentity[candidateId] ?: return@firstOrNull false
                            signal.entry.isBlank() ||
                                candidate.entry.isBlank() ||
                                candidate.entry == signal.entry
                        }
                    }

                    // Each ts field is null when absent. A value that can't convert makes getValue
                    // throw, and the catch below then skips the whole child.
                    val tsScore = child.child("tsScore").getValue(Int::class.java)
                    val tsLevel = child.child("tsLevel").getValue(String::class.java)
                    val tsOverall = child.child("tsOverall").getValue(Int::class.java)
                    val tsMA = child.child("tsMA").getValue(Int::class.java)
                    val tsInd = child.child("tsInd").getValue(Int::class.java)
                    val tsBaseConfidence = child.child("tsBaseConfidence").getValue(Int::class.java)
                    val tsAlignmentCount = child.child("tsAlignmentCount").getValue(Int::class.java)
                    val tsTimeframe = child.child("tsTimeframe").getValue(String::class.java)
                    val tsVolatility = child.child("tsVolatility").getValue(String::class.java)
                    // A missing or empty tsReasons becomes null, so a merge keeps the existing
                    // reasons.
                    val tsReasons = child.child("tsReasons").children.map { it.value.toString() }.takeIf { it.isNotEmpty() }

                    if (targetIdentity != null) {
                        val existing = signalsByIdentity.getValue(targetIdentity)
                        val updated = SignalParser.parseUpdate(existing, messageContent)
                        // The identity keeps its id and legacyId, firebaseKey follows the newest
                        // child, and revision never goes backwards. Each ts field is replaced only
                        // when this child carries it.
                        signalsByIdentity[targetIdentity] = updated.copy(
                            id = targetIdentity,
                            firebaseKey = key,
                            legacyId = existing.legacyId,
                            revision = maxOf(existing.revision, timestamp),
                            tsScore = tsScore ?: existing.tsScore,
                            tsLevel = tsLevel ?: existing.tsLevel,
                            tsOverall = tsOverall ?: existing.tsOverall,
                            tsMA = tsMA ?: existing.tsMA,
                            tsInd = tsInd ?: existing.tsInd,
                            tsBaseConfidence = tsBaseConfidence ?: existing.tsBaseConfidence,
                            tsAlignmentCount = tsAlignmentCount ?: existing.tsAlignmentCount,
                            tsTimeframe = tsTimeframe ?: existing.tsTimeframe,
                            tsVolatility = tsVolatility ?: existing.tsVolatility,
                            tsReasons = tsReasons ?: existing.tsReasons
                        )
                    } else {
                        signalsByIdentity[messageId] = signal.copy(
                            id = messageId,
                            firebaseKey = key,
                            legacyId = signal.legacyId.ifBlank { messageId },
                            revision = timestamp,
                            tsScore = tsScore,
                            tsLevel = tsLevel,
                            tsOverall = tsOverall,
                            tsMA = tsMA,
                            tsInd = tsInd,
                            tsBaseConfidence = tsBaseConfidence,
                            tsAlignmentCount = tsAlignmentCount,
                            tsTimeframe = tsTimeframe,
                            tsVolatility = tsVolatility,
                            tsReasons = tsReasons
                        )
                        // keysByIdentity is written only here, so a merged signal sorts by the key
                        // of its first child, while its firebaseKey shows the latest one.
                        keysByIdentity[messageId] = key
                        identityByPairAndTimeframe.getOrPut(pairTimeframeKey) { mutableListOf() }.add(messageId)
                    }
                }
            } catch (e: Exception) {
                // A failure skips only this child. The maps are written at the end of the try, so
                // a throw leaves no partial entry behind.
                android.util.Log.e("FirebaseSignalService", "Error parsing signal ${child.key}", e)
            }
        }

        // Sort signals by their firebase key, descending
        return signalsByIdentity.values.sortedByDescending { keysByIdentity[it.id] ?: "" }
    }
}
