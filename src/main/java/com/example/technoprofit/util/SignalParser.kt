/*
 * Turns free-form trading signal messages, written in Arabic or English, into Signal objects, and
 * merges follow-up messages into an existing Signal. parse first checks that the text looks like a
 * signal at all. It then pulls out each field in two ways: keyword lookups over trimmed lines
 * (findValue, findPrice, findTargets) and scans of the whole text for date, time, status,
 * direction, pips and the highest target hit. parseUpdate runs parse on the update and keeps the
 * current field wherever the update supplies nothing real. The object holds no state, so each call
 * depends only on its arguments.
 */
package com.example.technoprofit.util

import android.util.Log
import com.example.technoprofit.data.model.Signal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SignalParser {

    /**
     * Returns null when the text has no lines, shows none of the signal markers, or any step
     * throws; otherwise every missing field gets a default.
     */
    fun parse(text: String): Signal? {
        try {
            // The trimmed, non-empty lines drive the per-line lookups, while the raw text is used
            // for scans of the whole message.
            val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
            if (lines.isEmpty()) return null

            val hasSignalWord = text.contains("إشارة", true) || text.contains("Trend", true) || text.contains("Signal", true)
            val hasSignalLine = lines.any {
                it.contains("Entry", true) ||
                it.contains("SL", true) ||
                it.contains("الدخول", true) ||
                it.contains("الخسارة", true) ||
                it.contains(Regex("\\bTP\\d*\\b", RegexOption.IGNORE_CASE))
            }
            val hasStatusWord = text.contains("انتهت", true) ||
                text.contains("HIT", true)

            // Any one of a signal word, a price or target line, or a status word is enough to
            // continue.
            if (!hasSignalWord && !hasSignalLine && !hasStatusWord) return null

            // Accepts both day-first and year-first shapes with "-" or "/"; the first match is
            // kept as written, not reformatted.
            val dateRegex = Regex("\\d{2}[-/]\\d{2}[-/]\\d{4}|\\d{4}[-/]\\d{2}[-/]\\d{2}")
            var date = dateRegex.find(text)?.value ?: ""
            if (date.isBlank()) {
                // A message without a date gets the day it was parsed, in dd-MM-yyyy.
                date = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date())
            }

            // The seconds form is tried first at each position, so "14:30:15" is not cut to
            // "14:30".
            val timeRegex = Regex("\\d{2}:\\d{2}:\\d{2}|\\d{2}:\\d{2}")
            var time = timeRegex.find(text)?.value ?: ""
            if (time.isBlank()) {
                time = SimpleDateFormat("HH:mm", Locale.US).format(Date())
            }

            var rawPair = findValue(lines, "الرمز", "Asset", "Pair", "Symbol")
            if (rawPair.isBlank()) {
                 // Without a pair line, the first run of 3 to 10 capitals anywhere in the text is
                 // taken, which may be a word that comes before the pair.
                 rawPair = Regex("[A-Z]{3,10}").find(text)?.value ?: "Unknown"
            }
            val pair = rawPair.replace("📌", "").trim()

            // A missing timeframe becomes "1", which also marks the signal as VIP below.
            val timeframe = findValue(lines, "الفريم", "Timeframe").ifBlank { "1" }

            val entry = findPrice(lines, "الدخول", "Entry")
            val sl = findPrice(lines, "الخسارة", "SL", "Stop Loss")

            val tps = findTargets(lines)

            // The order sets priority: cancelled beats SL hit, which beats completed; any other
            // message stays LIVE.
            val status = if (text.contains("ملغاة", true) || text.contains("CANCELLED", true)) "CANCELLED" else if (text.contains("خاسرة", true) || text.contains("SL_HIT", true)) "SL_HIT" else if (text.contains("انتهت", true) || text.contains("COMPLETED", true)) "COMPLETED" else "LIVE"

            // A line starting with "Type: sell" or "direction=buy" wins over the keyword search
            // below, since a message may contain both words elsewhere.
            val explicitDirection = Regex("(?im)^\\s*(?:type|direction)\\s*[:=-]?\\s*(buy|sell)\\b")
                .find(text)
                ?.groupValues
                ?.getOrNull(1)
                ?.uppercase(Locale.ROOT)
            // BUY words are checked before SELL words, and BUY is also the default when neither
            // appears.
            val type = explicitDirection ?: if (text.contains("شراء", true) || text.contains("BUY", true)) "BUY" else if (text.contains("بيع", true) || text.contains("SELL", true)) "SELL" else "BUY"

            val headerLine = lines.firstOrNull { it.contains("إشارة", true) || it.contains("Signal", true) }
            // The provider is the text after the first "|" in the header, e.g. "Signal | Alpha"
            // gives "Alpha"; with no "|", the whole header line is used.
            val title = headerLine?.substringAfter("|")?.trim().orEmpty().ifBlank { "Techno Profit" }

            val isVip = timeframe == "1"

            // For example, pair "XAUUSD", timeframe "5" and entry "2350.5" give "XAUUSD_5_2350_5",
            // so two messages with the same three values share an id.
            var id = "${pair}_${timeframe}_${entry}".replace(".", "_")
            val revisionFingerprint = fingerprint(text)
            val highestTpHit = extractHighestTp(text)
            val resultPips = extractPips(text)

            val categoryName = if (isVip) "VIP Premium" else "Free"

            // The date goes into time and the clock time into lastUpdateDate.
            return Signal(
                id = id,
                legacyId = id,
                revisionFingerprint = revisionFingerprint,
                pair = pair,
                timeframe = timeframe,
                type = type,
                status = status,
                entry = entry,
                sl = sl,
                tps = tps,
                highestTpHit = highestTpHit,
                resultPips = resultPips,
                time = date,
                lastUpdateDate = time,
                isVip = isVip,
                category = categoryName,
                provider = title
            )
        } catch (e: Exception) {
            Log.e("SignalParser", "Error: ${e.message}")
            return null
        }
    }

    /**
     * The update is parsed as a standalone message and each field falls back to the current value
     * when the update leaves it blank. A pair of "Unknown" also counts as blank. Parse fills a
     * missing pair, timeframe and date with guesses (a capital word, "1", today), so these are
     * taken only when the update has a pair line, a timeframe line or a date.
     */
    fun parseUpdate(currentSignal: Signal, updateText: String): Signal {
        // If parse rejects the update, the current signal object is returned unchanged.
        val newSignal = parse(updateText) ?: return currentSignal
        val updateLines = updateText.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // These checks look at the raw update because parse's defaults cannot be told apart from
        // real values.
        val hasPair = findValue(updateLines, "الرمز", "Asset", "Pair", "Symbol").isNotBlank()
        val hasTimeframe = findValue(updateLines, "الفريم", "Timeframe").isNotBlank()
        val hasDate = Regex("\\d{2}[-/]\\d{2}[-/]\\d{4}|\\d{4}[-/]\\d{2}[-/]\\d{2}").containsMatchIn(updateText)
        // BUY and SELL must be whole words here, whereas parse also finds them inside longer
        // words.
        val hasExplicitDirection = updateText.contains("شراء", true) ||
            updateText.contains("بيع", true) ||
            updateText.contains(Regex("\\b(?:BUY|SELL)\\b", RegexOption.IGNORE_CASE))

        // id, legacyId, isVip, category and provider are carried over from the current signal.
        return currentSignal.copy(
            revisionFingerprint = newSignal.revisionFingerprint,
            pair = newSignal.pair.takeIf { hasPair && it.isNotBlank() && it != "Unknown" } ?: currentSignal.pair,
            timeframe = newSignal.timeframe.takeIf { hasTimeframe && it.isNotBlank() } ?: currentSignal.timeframe,
            type = if (hasExplicitDirection) newSignal.type else currentSignal.type,
            status = if (newSignal.status != "LIVE") newSignal.status else currentSignal.status,
            entry = newSignal.entry.takeIf { it.isNotBlank() } ?: currentSignal.entry,
            sl = newSignal.sl.takeIf { it.isNotBlank() } ?: currentSignal.sl,
            tps = newSignal.tps.takeIf { it.isNotEmpty() } ?: currentSignal.tps,
            highestTpHit = maxOf(currentSignal.highestTpHit, newSignal.highestTpHit),
            resultPips = newSignal.resultPips.ifEmpty { currentSignal.resultPips },
            time = newSignal.time.takeIf { hasDate && it.isNotEmpty() } ?: currentSignal.time,
            lastUpdateDate = newSignal.lastUpdateDate.ifEmpty { currentSignal.lastUpdateDate }
        )
    }

    /**
     * Matches keys as case-insensitive substrings on the first fitting line and returns the text
     * after its first colon, or "" when that line has no colon.
     */
    private fun findValue(lines: List<String>, vararg keys: String): String {
        val line = lines.find { line -> keys.any { line.contains(it, true) } } ?: return ""
        return line.substringAfter(':', "").trim()
    }

    /**
     * Takes the last number on the key line, e.g. "Entry 1: 2350.5" gives "2350.5". The lookbehind
     * skips digits stuck to letters; if the line has no number, the first number on the next line
     * is used.
     */
    private fun findPrice(lines: List<String>, vararg keys: String): String {
        val index = lines.indexOfFirst { line -> keys.any { line.contains(it, true) } }
        if (index < 0) return ""
        val numberRegex = Regex("(?<![A-Za-z0-9])[0-9]+(?:\\.[0-9]+)?")
        return numberRegex.findAll(lines[index]).lastOrNull()?.value
            ?: lines.getOrNull(index + 1)?.let { numberRegex.find(it)?.value }.orEmpty()
    }

    /**
     * Each line naming a target yields its last number, in message order, e.g. "TP2: 1.0850" gives
     * 1.085; "TP1 ✅" has no free number and is dropped.
     */
    private fun findTargets(lines: List<String>): List<Double> {
        return lines.mapNotNull { line ->
            val hasTargetPrefix = line.contains(Regex("\\bTP\\d*\\b", RegexOption.IGNORE_CASE)) || line.contains("هدف", true)
            if (!hasTargetPrefix) return@mapNotNull null
            Regex("(?<![A-Za-z0-9])[0-9]+(?:\\.[0-9]+)?")
                .findAll(line)
                .lastOrNull()
                ?.value
                ?.toDoubleOrNull()
        }
    }

    /**
     * Returns only the first match, unit included, e.g. "+35 Pips", or "" when there is none.
     */
    private fun extractPips(text: String): String {
        val pipsRegex = Regex("([+-]?\\d+(?:\\.\\d+)?)\\s*(?:نقطة|Pips|points|نقاط)", RegexOption.IGNORE_CASE)
        val match = pipsRegex.find(text)
        return match?.value ?: ""
    }

    private fun extractHighestTp(text: String): Int {
        val isHit = text.contains("HIT", true) || text.contains("تحقق", true) || text.contains("وصل", true) || text.contains("ضرب", true) || text.contains("انتهت", true) || text.contains("تم بفضل", true) || text.contains("DONE", true)
        // Without a hit or done word, no target counts as reached, whatever TP numbers appear.
        if (!isHit) return 0
        
        var highest = 0
        // Keeps the largest number after TP or the target keyword, e.g. "TP1 ... TP3" gives 3.
        val regex = Regex("(?:TP|الهدف)\\s*(\\d+)", RegexOption.IGNORE_CASE)
        regex.findAll(text).forEach { match ->
            val num = match.groupValues.getOrNull(1)?.toIntOrNull()
            if (num != null && num > highest) highest = num
        }

        // Ordinal target words (or TPn) also mark the highest target reached
        if (text.contains("الهدف العاشر", true) || text.contains("TP10", true)) highest = maxOf(highest, 10)
        else if (text.contains("الهدف التاسع", true) || text.contains("TP9", true)) highest = maxOf(highest, 9)
        else if (text.contains("الهدف الثامن", true) || text.contains("TP8", true)) highest = maxOf(highest, 8)
        else if (text.contains("الهدف السابع", true) || text.contains("TP7", true)) highest = maxOf(highest, 7)
        else if (text.contains("الهدف السادس", true) || text.contains("TP6", true)) highest = maxOf(highest, 6)
        else if (text.contains("الهدف الخامس", true) || text.contains("TP5", true)) highest = maxOf(highest, 5)
        else if (text.contains("الهدف الرابع", true) || text.contains("TP4", true)) highest = maxOf(highest, 4)
        else if (text.contains("الهدف الثالث", true) || text.contains("TP3", true)) highest = maxOf(highest, 3)
        else if (text.contains("الهدف الثاني", true) || text.contains("TP2", true)) highest = maxOf(highest, 2)
        else if (text.contains("الهدف الأول", true) || text.contains("TP1", true)) highest = maxOf(highest, 1)
        
        return highest
    }

    /**
     * Collapsing whitespace keeps the fingerprint stable under spacing changes. The 32-bit
     * hashCode is printed as unsigned hex (-1 gives "ffffffff"), and different texts can still
     * share a fingerprint.
     */
    private fun fingerprint(text: String): String {
        val normalized = text
            .trim()
            .replace(Regex("\\s+"), " ")
        return normalized.hashCode().toUInt().toString(16)
    }
}
