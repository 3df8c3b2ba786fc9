/*
 * Holds one lesson's id, title, duration text, media links and a VIP flag.
 */
package com.example.technoprofit.data.model

data class AcademyLesson(
    val id: String,
    val title: String,
    val duration: String = "10:00",
    val thumbnailUrl: String = "",
    val videoUrl: String = "",
    val isVip: Boolean = false
)
