/*
 * Holds minimum and latest version numbers, an update link, a forced-update flag and a default
 * update message.
 */
package com.example.technoprofit.data.model

data class AppConfig(
    val minVersion: Int = 1,
    val latestVersion: Int = 1,
    val updateUrl: String = "",
    val forceUpdate: Boolean = false,
    val updateMessage: String = "يرجى تحديث التطبيق للحصول على أحدث ميزات الأمان والتحليل."
)
