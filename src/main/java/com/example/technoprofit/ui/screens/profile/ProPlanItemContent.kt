/*
 * Shows the Pro plan as one lazy-list item by filling PlanTierCard with a fixed Arabic title, a
 * $39 monthly price, feature list and button text. Whether the user's effective plan is "PRO"
 * picks the badge, badge and check colors, button text and current-plan flag. The subscribe action
 * passes a prefilled request and the given context to openWhatsAppSupport.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.ui.theme.AppColors

@Composable
fun LazyItemScope.ProPlanItem(userData: UserData?, context: Context) {
    // A null userData, or any plan value other than the exact string "PRO", gives false, so the
    // card shows the purple popularity badge.
    val isActive = userData?.effectivePlanType == "PRO"
    PlanTierCard(
        title = "باقة برو Pro ⭐",
        price = "$39",
        period = "/ شهرياً",
        badgeText = if (isActive) "باقتك الحالية ✅" else "الأكثر شعبية 🔥",
        badgeColor = if (isActive) ThemeGreen else themePurple,
        gradientColors = listOf(AppColors.surfaceHigh, themePurple.copy(alpha = 0.4f)),
        checkIconColor = if (isActive) ThemeGreen else themePurple,
        features = listOf(
            "⚡ وصول كامل لجميع إشارات الـ VIP الحية",
            "🤖 30 تحليل شارت بالذكاء الاصطناعي شهرياً",
            "🎮 نسخ تلقائي متكامل للتداول الافتراضي (Auto Copy)",
            "⭐ شارة Pro المتميزة في شات المجتمع",
            "📈 تحليلات سوق متقدمة وتنبيهات ألارم الجلسات"
        ),
        buttonText = if (isActive) "باقتك الحالية (برو) ✅" else "اشترك في برو Pro ($39)",
        isCurrentPlan = isActive,
        onSubscribeClick = {
            val message = "أرغب في الاشتراك بباقة برو Pro بسعر $39 شهرياً"
            openWhatsAppSupport(context, message)
        }
    )
}
