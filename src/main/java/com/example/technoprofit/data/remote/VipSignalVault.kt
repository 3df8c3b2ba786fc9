package com.example.technoprofit.data.remote

import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * خزنة إشارات VIP.
 *
 * 1) الخزنة: signals_vip/{md5(message)} = { message }   ← نص الرسالة كاملاً.
 * 2) المرئي: signals/{id} = { message: مُنقَّح, vipRef, tradeRef, timestamp }
 *    — الأسعار مستبدلة بقفل.
 * 3) tradeRef = HMAC-SHA256(الرمز + الدخول) بمفتاح محفوظ في الخزنة، يعرّف الصفقة نفسها بين النسختين
 *    دون أن يكشف سعر الدخول لمن لا يقرأ الخزنة.
 */
object VipSignalVault {

    private val db = FirebaseDatabase.getInstance()
    const val VIP_NODE = "signals_vip"
    const val LOCK = "🔒"
    /** مفتاح tradeRef: signals_vip/trade_key/key، لا يقرؤه غير VIP. */
    private const val TRADE_KEY = "trade_key"

    /** الأرقام العشرية أو الأعداد من ثلاث خانات فأكثر (الأسعار) */
    private val PRICE = Regex("""\d+\.\d+|\d{3,}""")

    /**
     * Reads only the last "الفريم:" line and parses it as a number, so "1", "1.0" and "01" all
     * count as VIP. A missing label or non-numeric text gives false.
     */
    fun isVipMessage(message: String): Boolean =
        message.substringAfterLast("الفريم:", "")
            .lineSequence().firstOrNull()?.trim()?.toDoubleOrNull() == 1.0

    /**
     * ينشر إشارة: غير VIP تُكتب كما هي، وVIP تُحفظ كاملة في الخزنة ثم تُكتب
     * نسختها المنقَّحة مع vipRef وtradeRef في signals.
     * يرمي الاستثناء عند فشل أي كتابة.
     */
    suspend fun publish(id: String, message: String, timestamp: Long) {
        if (!isVipMessage(message)) {
            db.getReference("signals/$id").setValue(
                mapOf("message" to message, "timestamp" to timestamp)
            ).await()
            return
        }
        // Identical texts share one key, so republishing overwrites the same vault entry.
        val md5 = md5(message)
        db.getReference("$VIP_NODE/$md5")
            .setValue(mapOf("message" to message)).await() // الخزنة أولاً — قبل أي جسم مرئي
        db.getReference("signals/$id").setValue(
            mapOf(
                "message" to redact(message),
                "vipRef" to md5,
                "tradeRef" to tradeRef(message, tradeKey()),
                "timestamp" to timestamp
            )
        ).await()
    }

    /** بصمة الصفقة: HMAC-SHA256 للرمز وسعر الدخول بمفتاح الخزنة [key]. */
    fun tradeRef(message: String, key: String): String {
        val symbol = message.substringAfter("الرمز:", "").split("\n").first().trim()
        val entryLines = message.substringAfter("الدخول", "").split("\n")
        fun clean(s: String) = s.replace(":", "").trim()
        // الدخول إما على السطر نفسه أو على السطر التالي
        val entry = clean(entryLines.getOrElse(0) { "" }).ifEmpty { clean(entryLines.getOrElse(1) { "" }) }
        // If both labels are missing, both parts are empty, and all such messages share one
        // tradeRef.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        return mac.doFinal("$symbol|$entry".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** مفتاح tradeRef من الخزنة؛ يُنشأ عشوائياً عند أول استعمال. */
    private suspend fun tradeKey(): String {
        val ref = db.getReference("$VIP_NODE/$TRADE_KEY/key")
        ref.readFull().getValue(String::class.java)?.let { return it }
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        ref.setValue(key).await()
        return key
    }

    /** يستبدل الأسعار بقفل، ما عدا أسطر التاريخ والوقت والفريم. */
    fun redact(message: String): String = message.lines().joinToString("\n") { line ->
        if (line.contains("📅") || line.contains("🕒") || line.contains("الفريم")) line else line.replace(PRICE, LOCK)
    }

    fun md5(text: String): String {
        // Produces 32 lowercase hex characters from the UTF-8 bytes.
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * ترحيل الإشارات القديمة:
     *  - ما له vipRef: يضبط tradeRef من نص الخزنة إن كان مفقوداً أو مختلفاً.
     *  - ما ليس له vipRef: يفصل أي إشارة VIP متبقية إلى الخزنة ونسخة منقَّحة.
     * يعيد عدد السجلات التي تغيّرت.
     */
    suspend fun migrateOldSignals(): Int {
        val signals = db.getReference("signals").readFull()
        val vault = db.getReference(VIP_NODE).readFull()
        // Vault entries without a message are dropped, so their signals are skipped below.
        val bodyByMd5 = vault.children.mapNotNull { child ->
            val key = child.key ?: return@mapNotNull null
            val body = (child.value as? Map<*, *>)?.get("message")?.toString() ?: return@mapNotNull null
            key to body
        }.toMap()

        val key = tradeKey()
        var changed = 0
        var updates = HashMap<String, Any>()
        suspend fun flush() {
            if (updates.isEmpty()) return
            db.getReference().updateChildren(updates).await()
            updates = HashMap()
        }
        for (child in signals.children) {
            val id = child.key ?: continue
            val map = child.value as? Map<*, *>
            val vipRef = map?.get("vipRef")?.toString()
            if (vipRef != null) {
                // له vipRef: حدّث tradeRef فقط (لو مفقود أو مختلف)
                val body = bodyByMd5[vipRef] ?: continue
                val expected = tradeRef(body, key)
                if (map?.get("tradeRef")?.toString() != expected) {
                    updates["signals/$id/tradeRef"] = expected
                    changed++
                }
            } else {
                // بلا vipRef (نص خام أو كائن): افصلها إن كانت VIP
                val plain: String? = when (child.value) {
                    is String -> child.value as String
                    is Map<*, *> -> (child.value as Map<*, *>)["message"]?.toString()
                    else -> null
                }
                plain ?: continue
                if (!isVipMessage(plain)) continue
                val md5 = md5(plain)
                updates["$VIP_NODE/$md5/message"] = plain
                updates["signals/$id/message"] = redact(plain)
                updates["signals/$id/vipRef"] = md5
                updates["signals/$id/tradeRef"] = tradeRef(plain, key)
                changed++
            }
            // A split adds four paths, so about 300 records per batch. The check runs after each
            // record, so a batch may overshoot slightly.
            if (updates.size >= BATCH * 4) flush() // كتابة على دفعات
        }
        // Writes the remainder below the batch threshold.
        flush()
        return changed
    }

    private const val BATCH = 300
}
