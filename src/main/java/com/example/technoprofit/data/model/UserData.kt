/*
 * Holds a user's account record and derives the effective plan from planType, role and vipUntil,
 * so an admin role or an unexpired vipUntil can lift a BASIC plan.
 */
package com.example.technoprofit.data.model

/**
 * vipUntil is compared with System.currentTimeMillis, so it is read as epoch milliseconds; the
 * default 0 never grants time-based access.
 */
data class UserData(
    val uid: String = "",
    val name: String = "",
    val email: String = "",
    val referralCode: String = "",
    val referredBy: String = "",
    val points: Int = 0,
    val aiCredits: Int = 3,
    val balance: Double = 0.0,
    val usdtBalance: Double = 0.0,
    val vipUntil: Long = 0L,
    val totalReferrals: Int = 0,
    val role: String = "USER",
    val planType: String = "BASIC"     // "BASIC" | "PRO" | "ULTIMATE"
) {
    // ── هل الاشتراك نشط أياً كان؟ ───────────────────────────────
    val isVipActive: Boolean get() =
        planType in listOf("PRO", "ULTIMATE") || role in listOf("VIP", "ADMIN", "MODERATOR") || vipUntil > System.currentTimeMillis()

    // ── هل العضو Ultimate؟ ────────────────────────────────────────
    val isUltimateActive: Boolean get() =
        planType == "ULTIMATE" || role == "ADMIN"

    // ── هل العضو Pro (لا Ultimate)؟ ───────────────────────────────
    val isProActive: Boolean get() =
        isVipActive && !isUltimateActive

    // ── الباقة الفعلية بعد دمج الأدوار ───────────────────────────
    val effectivePlanType: String get() = when {
        // Ultimate is tested first; for example, role VIP with planType BASIC is VIP-active but
        // not Ultimate, so it falls to PRO.
        isUltimateActive -> "ULTIMATE"
        isProActive      -> "PRO"
        else             -> "BASIC"
    }

    val planNameAr: String get() = when {
        isUltimateActive -> "التميت ⚡"
        isProActive      -> "برو ⭐"
        else             -> "أساسية 👤"
    }
}
