/*
 * Summary record of one analysis; every field has a default, allowing no-argument construction.
 */
package com.example.technoprofit.data.model

data class GoldAnalysisPreview(
    val id: String = "",
    val title: String = "",
    val bias: String = GoldBias.RANGE,
    val session: String = GoldSession.GENERAL,
    val createdAt: Long = 0L
)
