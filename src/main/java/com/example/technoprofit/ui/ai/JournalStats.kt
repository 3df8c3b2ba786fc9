package com.example.technoprofit.ui.ai

/** إحصاءات خام للسجل. */
private data class JournalStats(
    val total: Int,
    val wins: Int,
    val losses: Int,
    val winRate: Int,
    val netPips: Int,
    val bySymbol: List<Triple<String, Int, Int>>,
    val byMood: List<Triple<String, Int, Int>>,
    val bySession: List<Triple<String, Int, Int>>,
    val byDirection: List<Triple<String, Int, Int>>
)
