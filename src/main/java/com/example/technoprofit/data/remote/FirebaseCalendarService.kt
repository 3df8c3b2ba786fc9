/*
 * Streams the "economic_calendar" node of Firebase Realtime Database as a sorted list of
 * EconomicEvent objects, and offers a one-shot call that replaces the node's contents with a fixed
 * set of events. getCalendarFlow adds a value listener when the flow is collected. On each change
 * it rebuilds the whole list from every child, using defaults for missing fields and accepting
 * older field names. It removes the listener when collection stops. The companion's writer uses
 * the same path, so any active flow emits again after its deletion and after each write that
 * follows.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.ui.screens.market.EconomicEvent
import com.example.technoprofit.ui.screens.market.ImpactLevel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class FirebaseCalendarService {
    /**
     * Reference whose children are the events, one per key; every flow this instance creates
     * listens on it.
     */
    private val db = FirebaseDatabase.getInstance().getReference("economic_calendar")

    /**
     * Cold flow, so each collector gets its own listener. Firebase delivers the current contents
     * once on attach and again on each change, so every emission is a complete, freshly sorted
     * list rather than a diff.
     */
    fun getCalendarFlow(): Flow<List<EconomicEvent>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val events = ArrayList<EconomicEvent>()
                for (child in snapshot.children) {
                    // The event id comes from the child's key, not from any "id" field inside it,
                    // so the key the writer chooses is what the UI sees.
                    val id = child.key ?: ""
                    
                    // Falls back to the time part of "nextRelease" ("yyyy-MM-dd HH:mm")
                    val time = if (child.child("time").getValue(String::class.java) != null) {
                        child.child("time").getValue(String::class.java) ?: ""
                    } else {
                        // Takes the last space-separated token, so a value "D T" yields "T". A
                        // value with no space yields the whole string, because split always
                        // returns at least one element.
                        val nextReleaseFull = child.child("nextRelease").getValue(String::class.java)
                        if (nextReleaseFull != null) nextReleaseFull.split(" ").lastOrNull() ?: "" else ""
                    }

                    // Missing country and currency become USA and USD rather than staying empty.
                    val country = child.child("country").getValue(String::class.java) ?: "USA"
                    val currency = child.child("currency").getValue(String::class.java) ?: "USD"
                    val title = child.child("title").getValue(String::class.java) ?: ""
                    val titleAr = child.child("titleAr").getValue(String::class.java)
                    
                    // Upper-casing lets lowercase stored values match enum constant names. Any
                    // exception while reading the value also falls back to "MEDIUM".
                    val importanceStr = try { 
                        child.child("importance").getValue(String::class.java)?.uppercase() ?: "MEDIUM"
                    } catch (e: Exception) { "MEDIUM" }
                    // valueOf throws for a name with no matching ImpactLevel constant, such as a
                    // typo. Unknown levels therefore become MEDIUM instead of dropping the event
                    // or breaking the whole snapshot.
                    val importance = try { ImpactLevel.valueOf(importanceStr) } catch (e: Exception) { ImpactLevel.MEDIUM }
                    
                    // The "latestValue" field wins over "actual". Unlike most fields here, actual
                    // stays null when both are absent.
                    val actual = if (child.child("latestValue").getValue(String::class.java) != null) {
                        child.child("latestValue").getValue(String::class.java)
                    } else {
                        child.child("actual").getValue(String::class.java)
                    }
                    
                    // An absent forecast shows as a dash placeholder, the same text the seeding
                    // call writes for unknown values.
                    val forecast = child.child("forecast").getValue(String::class.java) ?: "—"
                    
                    // Same two-name lookup as actual, but it ends in the dash instead of null.
                    val previous = child.child("previousValue").getValue(String::class.java)
                        ?: child.child("previous").getValue(String::class.java) ?: "—"
                    
                    // date takes the full "nextRelease" value when present, so it usually holds
                    // date and time together. "date" is only a fallback for children without
                    // "nextRelease".
                    val nextRelease = child.child("nextRelease").getValue(String::class.java)
                        ?: child.child("date").getValue(String::class.java) ?: ""
                    
                    // unit and titleAr stay null when absent. The remaining text fields default to
                    // an empty string or "Neutral".
                    val unit = child.child("unit").getValue(String::class.java)
                    val whyItMatters = child.child("whyItMatters").getValue(String::class.java) ?: ""
                    val goldImpact = child.child("goldImpact").getValue(String::class.java) ?: "Neutral"
                    val goldImpactDescription = child.child("goldImpactDescription").getValue(String::class.java) ?: ""

                    events.add(EconomicEvent(
                        id = id,
                        time = time,
                        country = country,
                        currency = currency,
                        title = title,
                        titleAr = titleAr,
                        impact = importance,
                        actual = actual,
                        forecast = forecast,
                        previous = previous,
                        date = nextRelease,
                        unit = unit,
                        whyItMatters = whyItMatters,
                        goldImpact = goldImpact,
                        goldImpactDescription = goldImpactDescription
                    ))
                }

                // ترتيب موحد حسب التاريخ في الأعلى ثم التوقيت
                val sorted = events.sortedWith(compareBy({ it.date.trim() }, { it.time.trim() }))
                // The sort compares keys as plain strings. Zero-padded year-month-day values order
                // chronologically, and an empty date sorts first because "" precedes any text.
                // Ties on date fall to time, so "16:30" comes before "22:00". trySend doesn't
                // suspend inside the Firebase callback. If the channel can't take the list, this
                // snapshot is skipped, and the next change sends a full list again.
                trySend(sorted)
            }

            // A cancelled listener, for example one denied read permission, closes the flow with
            // the error. Collectors then get an exception instead of waiting with no data.
            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }

        // Registering here ties the listener's lifetime to this collector's producer scope.
        db.addValueEventListener(listener)
        // awaitClose keeps the producer alive until the collector cancels or close is called, then
        // detaches the listener so no callbacks reach a closed channel. callbackFlow requires this
        // call before its block ends.
        awaitClose { db.removeEventListener(listener) }
    }

    companion object {
        /**
         * Any exception from the delete or from a write comes back as a failed Result instead of
         * being thrown.
         */
        suspend fun replaceWeeklyEventsDec09Dec10(): Result<Unit> = kotlin.runCatching {
            // A separate reference to the same path the flow reads, so this can run without an
            // instance of the class.
            val db = FirebaseDatabase.getInstance().getReference("economic_calendar")
            // Deletes every existing event under the node first, including any not in the list
            // below, and waits for the server to confirm before writing.
            db.removeValue().await()
            // Each map carries both "time" and "nextRelease". The reader above therefore takes
            // time directly and fills date from "nextRelease". "actual" is written as a dash, so
            // it reads back as that text, not null.
            val newEvents = listOf(
                mapOf(
                    "id" to "evt_20261209_01",
                    "titleAr" to "مبيعات المنازل القائمة (نوفمبر)",
                    "title" to "Existing Home Sales (Nov)",
                    "date" to "2026-12-09",
                    "time" to "18:00",
                    "nextRelease" to "2026-12-09 18:00",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "—",
                    "previous" to "3.75M",
                    "goldImpact" to "Neutral",
                    "goldImpactDescription" to "يقيس حجم مبيعات المنازل المكتملة في الولايات المتحدة بصفة شهرية."
                ),
                mapOf(
                    "id" to "evt_20261209_02",
                    "titleAr" to "مخزون النفط الأمريكي الخام",
                    "title" to "Crude Oil Inventories",
                    "date" to "2026-12-09",
                    "time" to "18:30",
                    "nextRelease" to "2026-12-09 18:30",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "—",
                    "previous" to "3.288M",
                    "goldImpact" to "Neutral",
                    "goldImpactDescription" to "تقرير أسبوعي يوفر بيانات الحجم التخزيني للنفط والمنتجات البترولية."
                ),
                mapOf(
                    "id" to "evt_20261209_03",
                    "titleAr" to "قرار الفائدة الصادر عن البنك الفديرالي الأمريكي",
                    "title" to "Fed Interest Rate Decision",
                    "date" to "2026-12-09",
                    "time" to "22:00",
                    "nextRelease" to "2026-12-09 22:00",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "4.25%",
                    "previous" to "4.00%",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "أهم حدث اقتصادي ومحرك رئيسي لأسعار الذهب والأسواق المالية."
                ),
                mapOf(
                    "id" to "evt_20261209_04",
                    "titleAr" to "تقرير لجنة السوق المفتوح الفدرالي",
                    "title" to "FOMC Statement",
                    "date" to "2026-12-09",
                    "time" to "22:00",
                    "nextRelease" to "2026-12-09 22:00",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "—",
                    "previous" to "—",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "بيان لجنة السياسة النقدية الذي يوضح توجهات أسعار الفائدة والسياسة النقدية القادمة."
                ),
                mapOf(
                    "id" to "evt_20261209_05",
                    "titleAr" to "التوقعات الإقتصادية للجنة الفيدرالية للسوق المفتوحة 👤",
                    "title" to "FOMC Economic Projections",
                    "date" to "2026-12-09",
                    "time" to "22:00",
                    "nextRelease" to "2026-12-09 22:00",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "—",
                    "previous" to "—",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "توقعات أعضاء الفيدرالي لنسب النمو، التضخم الفعلي، وأسعار الفائدة المستهدفة."
                ),
                mapOf(
                    "id" to "evt_20261209_06",
                    "titleAr" to "المؤتمر الصحفي لمجلس الاحتياطي الفدرالي 👤",
                    "title" to "FOMC Press Conference",
                    "date" to "2026-12-09",
                    "time" to "22:30",
                    "nextRelease" to "2026-12-09 22:30",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "—",
                    "previous" to "—",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "مؤتمر رئيس الفيدرالي للإجابة على أسئلة الصحفيين وتوضيح توجهات البنك المركزي."
                ),
                mapOf(
                    "id" to "evt_20261210_01",
                    "titleAr" to "مؤشر أسعار المستهلكين الأساسي (باستثناء الغذاء والطاقة) (شهريا) (نوفمبر)",
                    "title" to "Core CPI (MoM) (Nov)",
                    "date" to "2026-12-10",
                    "time" to "16:30",
                    "nextRelease" to "2026-12-10 16:30",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "0.2%",
                    "previous" to "0.3%",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "مؤشر التضخم الأساسي المفضل لتقييم ضغوط الأسعار الاستهلاكية."
                ),
                mapOf(
                    "id" to "evt_20261210_02",
                    "titleAr" to "مؤشر أسعار المستهلكين (السنوي) (نوفمبر)",
                    "title" to "CPI (YoY) (Nov)",
                    "date" to "2026-12-10",
                    "time" to "16:30",
                    "nextRelease" to "2026-12-10 16:30",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "—",
                    "previous" to "3.7%",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "التضخم السنوي العام، وهو محرك أساسي لتوجهات أسعار الذهب والدولار."
                ),
                mapOf(
                    "id" to "evt_20261210_03",
                    "titleAr" to "مؤشر أسعار المستهلكين (شهريا) (نوفمبر)",
                    "title" to "CPI (MoM) (Nov)",
                    "date" to "2026-12-10",
                    "time" to "16:30",
                    "nextRelease" to "2026-12-10 16:30",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "0.0%",
                    "previous" to "0.4%",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "يقيس التغير الشهري لأسعار السلع والخدمات في الولايات المتحدة."
                ),
                mapOf(
                    "id" to "evt_20261210_04",
                    "titleAr" to "معدلات الشكاوى من البطالة 🔸",
                    "title" to "Initial Jobless Claims",
                    "date" to "2026-12-10",
                    "time" to "16:30",
                    "nextRelease" to "2026-12-10 16:30",
                    "country" to "USA",
                    "currency" to "USD",
                    "importance" to "HIGH",
                    "actual" to "—",
                    "forecast" to "—",
                    "previous" to "181K",
                    "goldImpact" to "Positive",
                    "goldImpactDescription" to "ارتفاع الشكاوى يضعف الدولار ويدعم صعود أسعار الذهب."
                )
            )
            // Writes go one at a time in list order, each awaited before the next. The node isn't
            // replaced in one step. Listeners see it emptied and then growing event by event, and
            // a failed write leaves earlier events stored and later ones absent.
            for (event in newEvents) {
                // Each map is stored under its own "id" value as the child key, which the reader
                // turns into EconomicEvent.id. The "id" field inside the map is stored too, but
                // the reader never reads it.
                db.child(event["id"] as String).setValue(event).await()
            }
        }
    }
}
