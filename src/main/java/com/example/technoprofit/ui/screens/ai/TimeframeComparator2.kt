/*
 * Sorts DataSnapshots by timeframe: it normalises each key with canonicalTimeframe and compares
 * the ranks from timeframeSortOrder.
 */
package com.example.technoprofit.ui.screens.ai

import com.google.firebase.database.DataSnapshot

class TimeframeComparator2(private val model: ChatViewModel) : Comparator<DataSnapshot> {
    override fun compare(o1: DataSnapshot, o2: DataSnapshot): Int {
        val v1 = model.timeframeSortOrder(model.canonicalTimeframe(o1.key))
        val v2 = model.timeframeSortOrder(model.canonicalTimeframe(o2.key))
        // If either rank is null, compareValues places that snapshot first.
        return compareValues(v1, v2)
    }
}
