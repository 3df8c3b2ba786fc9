/*
 * Orders DataSnapshots by timeframe: each key is normalised through canonicalTimeframe and then
 * ranked by timeframeSortOrder.
 */
package com.example.technoprofit.ui.screens.ai

import com.google.firebase.database.DataSnapshot

class TimeframeComparator1(private val model: ChatViewModel) : Comparator<DataSnapshot> {
    override fun compare(o1: DataSnapshot, o2: DataSnapshot): Int {
        val v1 = model.timeframeSortOrder(model.canonicalTimeframe(o1.key))
        val v2 = model.timeframeSortOrder(model.canonicalTimeframe(o2.key))
        // compareValues sorts a null rank before any non-null rank.
        return compareValues(v1, v2)
    }
}
