package com.example.technoprofit.data.model

object SignalIdentity {
    /**
     * يضمن توفر معرف موحد. يستخدم firebaseKey كقيمة افتراضية إذا كان الـ signalId مفقوداً أو يبدأ بـ Unknown.
     */
    fun resolve(firebaseKey: String?, legacyId: String): String {
        // Falls back to legacyId as-is when firebaseKey is null or blank.
        return legacyId.takeIf { it.isNotBlank() && !it.startsWith("Unknown") }
            ?: firebaseKey?.takeIf { it.isNotBlank() }
            ?: legacyId
    }
}
