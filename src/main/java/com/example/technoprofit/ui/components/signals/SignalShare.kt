/*
 * Builds a shareable PNG card for a finished trade signal and opens the system share sheet with
 * it. share first fetches the signed-in user's referral code from Firebase. It then renders the
 * card off the main thread and writes it to the cache directory. Finally it exposes the file
 * through FileProvider and sends it with a caption built from link(code). canShare and pipsOf
 * decide whether sharing is offered, and pipsOf also supplies the pip figure for both the caption
 * and the image. render draws everything through the txt and rounded helpers, and the object keeps
 * no state between calls.
 */
package com.example.technoprofit.ui.components.signals

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import com.example.technoprofit.R
import com.example.technoprofit.data.model.Signal
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await

/**
 * تصدير إشارة مُنفَّذة كصورة بطاقة (1080×1350) لمشاركتها على منصات التواصل،
 * مع كود إحالة المستخدم (growth loop).
 * يُولَّد الصورة برسم يدوي (android.graphics).
 */
object SignalShare {

    /** هل تُعرض «مشاركة النتيجة» لنتيجة مُنفَّذة (ليست قيد التنفيذ ولا ملغاة)؟ */
    fun canShare(signal: Signal, isLocked: Boolean): Boolean {
        // A locked signal is never shareable, whatever its result.
        if (isLocked) return false
        // Uppercasing makes the status check case-insensitive, so "live" is rejected the same as
        // "LIVE".
        val st = signal.status.uppercase()
        if (st == "LIVE" || st == "CANCELLED") return false
        // Either a positive pip result or at least one hit target qualifies; for example,
        // resultPips "-12" gives -12, so only a TP hit makes that signal shareable.
        return pipsOf(signal) > 0 || signal.highestTpHit >= 1
    }

    /** عدد النقاط المستخرج من resultPips (0 عند غيابه). */
    fun pipsOf(signal: Signal): Int =
        Regex("[+-]?\\d+(?:\\.\\d+)?").find(signal.resultPips)?.value?.toDoubleOrNull()
            ?.let { Math.round(it).toInt() } ?: 0

    /** يجلب كود إحالة المستخدم الحالي (null عند غيابه/تعذّر الجلب). */
    private suspend fun myReferralCode(): String? {
        // With no signed-in user this returns null without any database call.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return null
        // A read taking longer than 3000 ms yields null, the same as a missing code, so sharing is
        // never blocked on the network.
        return withTimeoutOrNull(3000) {
            try {
                // Blank stored values are treated as absent via takeIf.
                FirebaseDatabase.getInstance().getReference("users/$uid/referralCode")
                    .get().await().getValue(String::class.java)?.takeIf { it.isNotBlank() }
            } catch (e: Exception) {
                // Any read failure becomes null, so the share continues without a referral code.
                null
            }
        }
    }

    /** رابط الإحالة الذي ينقر عليه المُستقبِل (مع ref عند وجود كود). */
    fun link(code: String?): String =
        if (code.isNullOrBlank()) "https://share.example/app"
        else "https://share.example/app?ref=$code"

    /** يولّد صورة البطاقة (مع كود الإحالة) ويفتح نافذة المشاركة. true عند فتحها. */
    suspend fun share(context: Context, signal: Signal): Boolean = try {
        val code = myReferralCode() // يُحسم قبل المشاركة ليُدمج الرابط في النص والصورة
        // Rendering and PNG compression run on Dispatchers.Default, keeping the heavy drawing off
        // the caller's thread.
        val file = withContext(Dispatchers.Default) {
            val bmp = render(context, signal, code)
            val dir = File(context.cacheDir, "shared").apply { mkdirs() }
            // The file name is fixed, so each share overwrites the previous image.
            val f = File(dir, "tp-trade-result.png")
            FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The bitmap is recycled only after compress has finished writing it to the stream.
            bmp.recycle()
            f
        }
        // getUriForFile throws if no provider with this authority is configured; the outer catch
        // turns that into false.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val pips = pipsOf(signal)
        val dir = if (signal.type.equals("BUY", true)) "شراء" else "بيع"
        // Zero or negative pips fall back to the generic win word instead of a number.
        val result = if (pips > 0) "+$pips نقطة" else "ربح"
        val text = buildString {
            append("صفقة ${signal.pair} $dir سكّرت على $result ✅ مع Acme Markets\n")
            append(
                if (code != null) "سجّل بكود الدعوة $code وخود تجربة VIP مجانية:\n"
                else "جرّب الإشارات مجاناً:\n"
            )
            append(link(code))
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, text)
            // Setting clipData alongside the read-permission flag lets the grant reach the app
            // chosen in the chooser.
            clipData = ClipData.newRawUri("", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // FLAG_ACTIVITY_NEW_TASK allows starting the chooser from a non-Activity context.
        context.startActivity(Intent.createChooser(send, "شارك نتيجة الصفقة").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: Exception) {
        // A failure at any step returns false rather than propagating.
        false
    }

    // ─── الرسم ───

    private fun tfLabel(t: String): String = when (t.uppercase()) {
        "1M", "1" -> "1M"; "5M", "5" -> "5M"; "15M", "15" -> "15M"
        "1H", "60" -> "1H"; "4H", "240" -> "4H"; "1D", "D" -> "1D"
        else -> t
    }

    /**
     * Locale.US forces a dot decimal separator on every device, with three decimals; 1.23456
     * becomes "1.235".
     */
    private fun fmt(v: Double): String = String.format(java.util.Locale.US, "%.3f", v)

    private fun render(context: Context, signal: Signal, code: String?): Bitmap {
        // The canvas size is fixed at a 4:5 portrait aspect; every coordinate below is absolute
        // within it.
        val w = 1080; val h = 1350
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val bebas = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) // بديل متاح بلا موارد خط

        // خلفية
        val bg = Paint().apply {
            shader = LinearGradient(0f, 0f, 0f, h.toFloat(),
                0xFF121726.toInt(), 0xFF07090F.toInt(), Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), bg)
        val glow = Paint().apply {
            // The glow is centred horizontally at y = 520 with a 620 px radius and fades to fully
            // transparent.
            shader = RadialGradient(w / 2f, 520f, 620f,
                0x3819C37D, 0x0019C37D, Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), glow)

        // رأس: الشعار + VIP
        try {
            val logo = ContextCompat.getDrawable(context, R.drawable.logo_tp)
            if (logo != null) {
                val lh = 64
                // The width keeps the logo's aspect ratio at 64 px high and is clamped to 32..160.
                // coerceAtLeast(1) guards against zero or -1 intrinsic sizes; for example, a
                // 200×100 logo gives 128.
                val lw = (logo.intrinsicWidth.coerceAtLeast(1) * lh / logo.intrinsicHeight.coerceAtLeast(1)).coerceIn(32, 160)
                // The logo is right-aligned with an 80 px margin and its top at y = 66.
                c.drawBitmap(logo.toBitmap(lw, lh), w - 80f - lw, 66f, null)
            }
        } catch (e: Exception) {
            // الشعار اختياري؛ تُتجاهل أخطاء تحميله
        }
        // اسم التطبيق على يمين البطاقة بجانب الشعار
        c.drawText("Acme Markets", w - 80f - 180, 112f,
            txt(bebas, 40f, 0xFFF3F5FA.toInt(), Paint.Align.RIGHT))
        // The VIP badge sits on the left, opposite the logo.
        if (signal.isVip) {
            rounded(c, 80f, 74f, 230f, 124f, 25f, 0x24FFD700, 0x8CFFD700.toInt(), 2f)
            c.drawText("VIP ★", 155f, 110f, txt(bebas, 26f, 0xFFFFD700.toInt()))
        }

        val isBuy = signal.type.equals("BUY", true)
        val cx = w / 2f

        // الزوج + الاتجاه والفريم
        c.drawText(signal.pair, cx, 300f, txt(bebas, 96f, 0xFFF3F5FA.toInt()))
        c.drawText(
            "${if (isBuy) "▲ شراء" else "▼ بيع"}   ·   فريم ${tfLabel(signal.timeframe)}",
            cx, 365f, txt(bebas, 34f, if (isBuy) 0xFF19C37D.toInt() else 0xFFFF5A5A.toInt())
        )

        // صندوق النتيجة
        val pips = pipsOf(signal)
        val totalTps = signal.tps.size
        // Clamping keeps take(hit) and the "hit of total" text consistent; highestTpHit 5 with 3
        // targets shows 3. With no target list, the raw count is used.
        val hit = if (totalTps > 0) signal.highestTpHit.coerceAtMost(totalTps) else signal.highestTpHit
        rounded(c, 90f, 420f, 990f, 750f, 48f, 0x1A19C37D, 0x8019C37D.toInt(), 3f)
        c.drawText("نتيجة الصفقة", cx, 492f, txt(bebas, 32f, 0xFF8A93A8.toInt(), typeface = Typeface.DEFAULT))
        // The headline shows pips when positive; otherwise it shows the hit-target count.
        c.drawText(if (pips > 0) "+$pips" else "$hit TP ✓", cx, 645f,
            txt(bebas, 150f, 0xFF19C37D.toInt()))
        // Branches are ordered so the combined pips-and-targets text wins whenever both apply.
        val sub = when {
            pips > 0 && totalTps > 0 -> "نقطة ربح · تحقق $hit من $totalTps أهداف"
            pips > 0 -> "نقطة ربح"
            totalTps > 0 -> "تحقق $hit من $totalTps أهداف"
            else -> "صفقة رابحة"
        }
        c.drawText(sub, cx, 712f, txt(bebas, 36f, 0xFFF3F5FA.toInt()))

        // تفاصيل: دخول + أهداف مُحقَّقة
        val hits = signal.tps.take(hit).mapIndexed { i, v -> "TP${i + 1} ✓" to fmt(v) }
        // عند كثرة الأهداف نطوي الوسط: نعرض أول 3 وآخر هدف
        val compact = hits.size > 4
        // For example, 6 hit targets show TP1, TP2, TP3 and then TP6.
        val shown = if (compact) (hits.take(3) + hits.last()) else hits
        // The entry row always comes first, and a blank entry is drawn as a dash.
        val rows = listOf("سعر الدخول" to ((signal.entry).ifBlank { "—" })) + shown
        var y = 812f
        rows.forEach { (lbl, v) ->
            c.drawText(lbl, w - 130f, y, txt(bebas, 30f, 0xFF8A93A8.toInt(), Paint.Align.RIGHT, Typeface.DEFAULT))
            // Only target rows are green, detected by the label prefix, which the entry label
            // never has.
            val color = if (lbl.startsWith("TP")) 0xFF19C37D.toInt() else 0xFFF3F5FA.toInt()
            c.drawText(v, 130f, y, txt(bebas, 32f, color, Paint.Align.LEFT))
            // The separator runs 24 px below each row's baseline.
            c.drawLine(130f, y + 24, w - 130f, y + 24, Paint().apply {
                this.color = 0x0FFFFFFF; strokeWidth = 2f
            })
            // Rows are 62 px apart; at most five rows fit (entry plus four targets), so y ends at
            // 1122.
            y += 62f
        }

        // تاريخ التحديث والوقت تحت التفاصيل — القيم غير الفارغة بلا تكرار
        val stamp = listOf(signal.lastUpdateDate, signal.time)
            .filter { it.isNotBlank() }.distinct().joinToString("  ")
        // When both date and time are blank, nothing is drawn.
        if (stamp.isNotBlank()) {
            c.drawText(stamp, cx, y + 14, txt(bebas, 26f, 0xFF8A93A8.toInt(), typeface = Typeface.DEFAULT))
        }

        // حاضنة الإحالة (الـgrowth loop): كود الداعي + تجربة VIP + الرابط
        rounded(c, 60f, h - 210f, w - 60f, h - 60f, 36f, 0x1AFFD700, 0x73FFD700, 2f)
        c.drawText(if (code != null) "سجّل بكود $code وخود تجربة VIP مجانية" else "سجّل وخود تجربة VIP مجانية",
            cx, h - 148f, txt(bebas, 36f, 0xFFFFD700.toInt()))
        // The scheme is stripped so the printed link is shorter.
        c.drawText(link(code).removePrefix("https://"),
            cx, h - 94f, txt(bebas, 30f, 0xFFF3F5FA.toInt()))

        return bmp
    }

    /**
     * typeface defaults to tf; callers pass Typeface.DEFAULT for non-bold labels.
     */
    private fun txt(
        tf: Typeface, size: Float, color: Int,
        align: Paint.Align = Paint.Align.CENTER,
        typeface: Typeface = tf
    ) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = size; this.color = color; this.textAlign = align; this.typeface = typeface
    }

    private fun rounded(
        c: Canvas, l: Float, t: Float, r: Float, b: Float,
        radius: Float, fill: Int, stroke: Int, strokeW: Float
    ) {
        val rect = RectF(l, t, r, b)
        // The fill is drawn first so the stroke outline stays visible on top of it.
        c.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fill })
        c.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = stroke; style = Paint.Style.STROKE; strokeWidth = strokeW
        })
    }
}
