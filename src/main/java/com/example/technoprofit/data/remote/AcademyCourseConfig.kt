package com.example.technoprofit.data.remote

/**
 * مسار تعليمي في قسم الأكاديمية: معرّف قائمة التشغيل وعنوانها.
 */
data class AcademyCourseConfig(
    val playlistId: String = "",
    val title: String = ""
)
