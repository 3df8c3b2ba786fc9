package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.Signal
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/** Перенос старых сигналов в архив и статистика по дням и неделям. */
object SignalArchiver {

    const val WEEKLY_NODE = "signals_stats/weekly"

    // Дневной срез: signals_stats/daily/<dayStartMs>/<PAIR>.
    const val DAILY_NODE = "signals_stats/daily"

    private val db = FirebaseDatabase.getInstance()

    // Дата в тексте сообщения: "06-07-2026" → 2026-07-06.
    private val DATE = Regex("""(\d{2})-(\d{2})-(\d{4})""")
    private const val DAY_MS = 24L * 60 * 60 * 1000
    private const val BATCH_PATHS = 8000

    // Сколько дней сигналы остаются в signals до переноса в архив.
    const val KEEP_DAYS = 15

    /** Начало дня (00:00) для времени в миллисекундах. */
    fun dayStartMs(timeMs: Long): Long = Calendar.getInstance().apply {
        timeInMillis = timeMs
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Начало недели (воскресенье 00:00). По умолчанию — в часовом поясе устройства. */
    fun weekStartMs(timeMs: Long, zone: TimeZone = TimeZone.getDefault()): Long =
        Calendar.getInstance(zone).apply {
            timeInMillis = timeMs
            // On a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so this goes back 3 days.
            add(Calendar.DAY_OF_YEAR, -(get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    /** Отсечка архивации: начало дня KEEP_DAYS дней назад, сдвинутое назад до
     *  ближайшей субботы 00:00. Сигналы младше неё остаются в signals. */
    fun cutoffMs(now: Long = System.currentTimeMillis()): Long =
        Calendar.getInstance().apply {
            timeInMillis = dayStartMs(now - KEEP_DAYS * DAY_MS)
            // If the day 15 days back is a Tuesday, this steps back 3 days to Saturday; a Saturday
            // stays as is.
            while (get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) add(Calendar.DAY_OF_YEAR, -1)
        }.timeInMillis

    // message лежит голой строкой или в объекте с полем message.
    internal fun messageOf(value: Any?): String? = when (value) {
        is String -> value
        is Map<*, *> -> value["message"]?.toString()
        else -> null
    }

    private fun parseDate(text: String): Long? = try {
        // Parsing is strict, so a day such as 32-01 or a year-first date fails. Any failure gives
        // null.
        SimpleDateFormat("dd-MM-yyyy", Locale.US).apply { isLenient = false }.parse(text)?.time
    } catch (e: Exception) { null }

    /** Дата из строки message (dd-MM-yyyy) или null, если её нет. */
    internal fun messageDateMs(message: String): Long? =
        DATE.find(message)?.value?.let(::parseDate)

    /** Дата сигнала: revision, если он задан, иначе дата из поля time.
     *  null — сигнал не разложить по дню. */
    fun signalDateMs(s: Signal): Long? {
        // A revision of 0 or less counts as unset.
        s.revision.takeIf { it > 0 }?.let { return it }
        return parseDate(s.time.trim())
    }

    data class Result(val messages: Int, val days: Int, val cutoffMs: Long)

    /** Счётчики результатов по набору сигналов. */
    data class Tally(
        val total: Int = 0, val wins: Int = 0, val losses: Int = 0,
        val profitPips: Int = 0, val lossPips: Int = 0, val tp10: Int = 0,
        val best: Int = 0, val worst: Int = 0, val maxTp: Int = 0,
    ) {
        val netPips get() = profitPips - lossPips

        /**
         * best and worst combine by max and min, so a fold starting from Tally() keeps best >= 0
         * and worst <= 0.
         */
        operator fun plus(o: Tally) = Tally(
            total + o.total, wins + o.wins, losses + o.losses,
            profitPips + o.profitPips, lossPips + o.lossPips, tp10 + o.tp10,
            maxOf(best, o.best), minOf(worst, o.worst), maxOf(maxTp, o.maxTp),
        )

        fun toMap(): Map<String, Int> = mapOf(
            "total" to total, "wins" to wins, "losses" to losses,
            "profitPips" to profitPips, "lossPips" to lossPips, "tp10" to tp10,
            "best" to best, "worst" to worst, "maxTp" to maxTp,
        )

        companion object {
            // Числа Firebase отдаёт как Long.
            private fun Map<*, *>.int(k: String) = (this[k] as? Number)?.toInt() ?: 0
            fun of(map: Map<*, *>?): Tally? = map?.let {
                Tally(
                    it.int("total"), it.int("wins"), it.int("losses"),
                    it.int("profitPips"), it.int("lossPips"), it.int("tp10"),
                    it.int("best"), it.int("worst"), it.int("maxTp"),
                )
            }

            /** Свод по сигналам: исход — по пипсам результата,
             *  с откатом на highestTpHit для записей без цифры. */
            fun of(signals: List<Signal>): Tally = signals.fold(Tally()) { t, s ->
                val pips = Regex("""([+-]?\d+(?:\.\d+)?)""").find(s.resultPips)
                    ?.groupValues?.get(1)?.toDoubleOrNull()?.let { Math.round(it).toInt() } ?: 0
                // When pips are negative but a TP was hit, both flags hold; the when below checks
                // win first, so such a signal counts as a win.
                val win = pips > 0 || (pips <= 0 && (s.highestTpHit >= 1 || s.status == "COMPLETED"))
                val loss = pips < 0 || (pips >= 0 && s.status == "SL_HIT")
                val day = Tally(
                    1, 0, 0, 0, 0, if (s.highestTpHit >= 10) 1 else 0,
                    0, 0, s.highestTpHit,
                )
                // Every outcome keeps total = 1 and the tp10 and maxTp of the signal; an undecided
                // one adds nothing else.
                t + when {
                    win -> {
                        // A win with no figure in resultPips scores 20 pips per TP reached, at
                        // least one TP: highestTpHit 3 gives 60, and COMPLETED with 0 gives 20.
                        val winPips = if (pips > 0) pips else s.highestTpHit.coerceAtLeast(1) * 20
                        day.copy(wins = 1, profitPips = winPips, best = winPips)
                    }
                    // A loss with no negative figure is booked as 30 pips; worst is always minus
                    // lossPips.
                    loss -> day.copy(
                        losses = 1, lossPips = if (pips < 0) -pips else 30, worst = -(if (pips < 0) -pips else 30),
                    )
                    else -> day
                }
            }
        }
    }

    /** Недельный и дневной срезы. */
    data class Archived(
        val weeks: Map<Long, Tally> = emptyMap(),
        val days: Map<Long, Map<String, Tally>> = emptyMap(),   // по парам
    ) {
        /** Недельные суммы, собранные из дневных срезов. */
        fun daysByWeek(): Map<Long, Tally> = days.entries
            .groupBy { weekStartMs(it.key) }
            .mapValues { (_, ds) -> ds.fold(Tally()) { wk, d -> wk + d.value.values.fold(Tally(), Tally::plus) } }

        /** Сумма дневных записей в [fromMs, toMs) с фильтром по паре. */
        fun sumDays(fromMs: Long, toMs: Long, pairMatches: (String) -> Boolean): Tally =
            days.filterKeys { it in fromMs until toMs }.values.flatMap { it.entries }
                .fold(Tally()) { t, e -> if (pairMatches(e.key)) t + e.value else t }
    }

    /**
     * Переносит из signals в архив всё старше отсечки: и сами сигналы, и
     * связанные с ними VIP-записи. Их вклад сначала записывается в дневные
     * срезы по парам, и только потом узлы чистятся.
     */
    suspend fun archiveOld(): Result = withContext(Dispatchers.Default) {
        val cutoff = cutoffMs()
        val sigSnap = db.getReference("signals").readFull()
        val vipMap = db.getReference("signals_vip").readFull()
            .children.associate { it.key.orEmpty() to it.value }
        val vipMsg = vipMap.mapNotNull { (id, v) -> messageOf(v)?.let { id to it } }.toMap()

        val old = sigSnap.children.filter { ds ->
            val msg = messageOf(ds.value) ?: return@filter false
            // Signals with no message or no readable date stay in signals.
            messageDateMs(msg)?.let { it < cutoff } ?: false
        }
        // Nothing is written when no signal is older than the cutoff.
        if (old.isEmpty()) return@withContext Result(0, 0, cutoff)

        // Разбираем сигналы общим парсером.
        val signals = FirebaseSignalService().parseChildren(old, vipMsg)

        // 1) Дневной срез — свод по паре за каждый день. Уже записанные дни не трогаем.
        val byDay = signals.mapNotNull { s -> signalDateMs(s)?.let { dayStartMs(it) to s } }
            .groupBy({ it.first }, { it.second })
        val dailySnap = db.getReference(DAILY_NODE).readFull()
        val dayUpd = HashMap<String, Any?>()
        byDay.forEach { (day, ss) ->
            if (dailySnap.hasChild(day.toString())) return@forEach
            // A blank pair is grouped as UNKNOWN, and "EUR/USD" becomes "EUR_USD".
            ss.groupBy { it.pair.uppercase().ifBlank { "UNKNOWN" }
                .replace(Regex("[.#$\\[\\]/]"), "_") }   // недопустимые в пути RTDB → "_"
                .forEach { (pair, ps) -> dayUpd["$day/$pair"] = Tally.of(ps).toMap() }
        }
        // This is awaited before any deletion; if it throws, signals stays untouched.
        if (dayUpd.isNotEmpty()) db.getReference(DAILY_NODE).updateChildren(dayUpd).await()

        // 2) Чистка — только после записи срезов. Multi-path update пачками
        //    до BATCH_PATHS путей. На сигнал — до 4 путей: signals/ключ (null
        //    удаляет), его архив, и связанная VIP-запись с её архивом.
        val pending = HashMap<String, Any?>()
        suspend fun flush() {
            if (pending.isEmpty()) return
            db.reference.updateChildren(pending).await()
            pending.clear()
        }
        old.forEach { ds ->
            val key = ds.key ?: return@forEach
            pending["signals_archive/$key"] = ds.value
            // A null value in updateChildren deletes the node, so the archive copy and the removal
            // go out in the same multi-path update.
            pending["signals/$key"] = null
            (ds.value as? Map<*, *>)?.get("vipRef")?.toString()?.let { vipKey ->
                if (vipKey in vipMap) {
                    // Only VIP entries present in the snapshot read at the start are moved.
                    pending["signals_vip_archive/$vipKey"] = vipMap[vipKey]
                    pending["signals_vip/$vipKey"] = null
                }
            }
            // Each signal adds up to 4 paths, so a batch can reach BATCH_PATHS + 3 before it is
            // flushed.
            if (pending.size >= BATCH_PATHS) flush()
        }
        flush()
        Result(old.size, byDay.size, cutoff)
    }

    /** Читает недельные и дневные срезы; при ошибке — пустой результат. */
    suspend fun loadArchived(): Archived = try {
        val weeks = db.getReference(WEEKLY_NODE).readFull().children
            .mapNotNull { w -> Tally.of(w.value as? Map<*, *>)?.let { (w.key?.toLongOrNull() ?: return@mapNotNull null) to it } }.toMap()
        val days = db.getReference(DAILY_NODE).readFull().children
            .mapNotNull { d ->
                val day = d.key?.toLongOrNull() ?: return@mapNotNull null
                // Per-pair entries that are not maps are skipped.
                day to d.children.mapNotNull { p -> Tally.of(p.value as? Map<*, *>)?.let { (p.key ?: "") to it } }.toMap()
            }.toMap()
        Archived(weeks, days)
    } catch (e: Exception) {
        Archived()
    }
}
