/*
 * Reads and writes gold analyses in a Firebase Realtime Database. Each analysis is split into a
 * light preview node and a details node that share one pushed key. A live query streams the newest
 * previews as a Flow, and one-shot reads fetch a single preview or its details. Publishing and
 * deleting change both nodes in one multi-path update. Notifications go to a webhook whose URL is
 * read from the database, and a database record is written if that fails.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.GoldAnalysisDetails
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/**
 * واجهة التحليلات اليومية للذهب.
 * - عمودان منفصلان في الداتابيز: preview (الكروت الخفيفة) و details (التفاصيل الفنية).
 * - النشر يكتب الاثنين معاً في عملية واحدة.
 */
class GoldAnalysisService {
    /**
     * Paths below are written relative to this root, which lets publish and delete address both
     * nodes in a single update.
     */
    private val root: DatabaseReference = FirebaseDatabase.getInstance().reference
    private val previewRef: DatabaseReference = root.child("gold_analyses/preview")
    private val detailsRef: DatabaseReference = root.child("gold_analyses/details")

    /** تدفّق لقائمة التحليلات (بس الكروت الخفيفة). */
    fun observePreviews(limit: Int = 30): Flow<List<GoldAnalysisPreview>> = callbackFlow {
        // limitToLast keeps the newest `limit` entries by createdAt, but they arrive in ascending
        // order, so the list is sorted again below.
        val query = previewRef.orderByChild("createdAt").limitToLast(limit)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Entries that fail to map are dropped, and the node key becomes the id, or an
                // empty string if it is missing. For example, a(1), b(3), c(2) yields b, c, a.
                val list = snapshot.children.mapNotNull { child ->
                    child.getValue(GoldAnalysisPreview::class.java)?.copy(id = child.key ?: "")
                }.sortedByDescending { it.createdAt }   // الأحدث فوق
                trySend(list)
            }
            // On cancellation the flow emits an empty list instead of failing.
            override fun onCancelled(error: DatabaseError) { trySend(emptyList()) }
        }
        query.addValueEventListener(listener)
        // Removing the listener when collection stops keeps it from firing afterwards.
        awaitClose { query.removeEventListener(listener) }
    }

    /** يقرأ الكارت التعريفي بتاع تحليل واحد. */
    suspend fun getPreview(id: String): GoldAnalysisPreview? {
        return try {
            // An absent node and any failure both return null.
            previewRef.child(id).get().await().getValue(GoldAnalysisPreview::class.java)
                ?.copy(id = id)
        } catch (_: Exception) { null }
    }

    /**
     * يحاول تحميل التفاصيل الفنية. لو الداتابيز رفضت بسبب الصلاحية
     * → بنرجع Locked بدل ما نفجر.
     */
    suspend fun getDetails(id: String): GoldDetailsResult {
        return try {
            // After 10 seconds withTimeout throws, and the catch below reports it as an Error
            // carrying the timeout message.
            val snap = withTimeout(10_000) {
                detailsRef.child(id).get().await()
            }
            val details = snap.getValue(GoldAnalysisDetails::class.java)
            // An absent node maps to null, which is reported as NotFound rather than as an error.
            if (details != null) GoldDetailsResult.Success(details) else GoldDetailsResult.NotFound
        } catch (e: Exception) {
            val msg = e.message ?: ""
            // Locked is chosen only when the message contains "permission" or "denied", ignoring
            // case. Any other failure becomes an Error, with default text if the message is blank.
            if (msg.contains("permission", true) || msg.contains("denied", true)) {
                GoldDetailsResult.Locked
            } else {
                GoldDetailsResult.Error(msg.ifBlank { "تعذر تحميل التحليل" })
            }
        }
    }

    /**
     * نشر تحليل جديد. يكتب العمودين مرة واحدة عبر updateChildren فتبقى
     * البيانات متناسقة.
     * ترجع id التحليل.
     */
    suspend fun publish(preview: GoldAnalysisPreview, details: GoldAnalysisDetails): String {
        // push() creates the key on the client, so the same id names both the preview and the
        // details entry.
        val key = previewRef.push().key ?: throw IllegalStateException("Could not create id")
        // createdAt is set to the server timestamp, so list order follows server time, not device
        // clocks.
        val updates = mapOf<String, Any?>(
            "gold_analyses/preview/$key" to mapOf(
                "title" to preview.title,
                "bias" to preview.bias,
                "session" to preview.session,
                "createdAt" to ServerValue.TIMESTAMP
            ),
            "gold_analyses/details/$key" to mapOf(
                "imageUrl" to details.imageUrl,
                "supports" to details.supports,
                "resistances" to details.resistances,
                "mainScenario" to details.mainScenario,
                "altScenario" to details.altScenario,
                "invalidation" to details.invalidation,
                "newsNote" to details.newsNote
            )
        )
        // If the write is rejected, await throws, so the key is returned only after success.
        root.updateChildren(updates).await()
        return key
    }

    /** يحذف التحليل. */
    suspend fun delete(id: String) {
        // Nulling both paths in one update removes the preview and the details together.
        root.updateChildren(mapOf<String, Any?>(
            "gold_analyses/preview/$id" to null,
            "gold_analyses/details/$id" to null
        )).await()
    }

    /**
     * يبعت Push Notification عبر Webhook.
     *
     * بيقرأ URL الـ Webhook من الداتابيز (admin_config/push_webhook_url).
     *
     * لو الـ webhook مش محدد أو فشل، بيسجل الإشعار في broadcast_notifications.
     *
     * ترجع true لو الـ webhook رد بنجاح (2xx)، false لو رجعنا للتسجيل في الداتابيز.
     */
    suspend fun sendNotification(title: String, body: String, analysisId: String): Boolean {
        // A failed read is treated like a missing URL and leads to the database fallback.
        val webhookUrl = try {
            root.child("admin_config/push_webhook_url").get().await()
                .getValue(String::class.java)
        } catch (_: Exception) { null }

        if (!webhookUrl.isNullOrBlank()) {
            val ok = withContext(Dispatchers.IO) {
                try {
                    val conn = URL(webhookUrl).openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.connectTimeout = 10_000
                    conn.readTimeout = 10_000
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")

                    val payload = JSONObject()
                        .put("title", title)
                        .put("message", body)
                        .put("type", "gold_analysis")
                        .put("analysisId", analysisId)
                        .toString()

                    // disconnect runs even if writing the body or reading the status throws. That
                    // exception then reaches the outer catch, which yields false.
                    val code = try {
                        conn.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
                        conn.responseCode
                    } finally { conn.disconnect() }
                    // For example, 204 gives true, while 301 or 500 fall through to the fallback.
                    code in 200..299
                } catch (_: Exception) { false }
            }
            if (ok) return true
        }

        // احتياطي: نسجل الإشعار في الداتابيز
        root.child("broadcast_notifications").push().setValue(
            mapOf(
                "title" to title,
                "body" to body,
                "timestamp" to System.currentTimeMillis()
            )
        ).await()
        // If the fallback write fails, await throws instead of returning false.
        return false
    }
}
