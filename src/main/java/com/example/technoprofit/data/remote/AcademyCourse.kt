package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.AcademyLesson

/** مسار تعليمي كامل جاهز للشاشة: فيديوهات القائمة + عناوينها. */
data class AcademyCourse(
    val playlistId: String = "",
    val title: String = "",
    val lessons: List<AcademyLesson> = emptyList()
)
