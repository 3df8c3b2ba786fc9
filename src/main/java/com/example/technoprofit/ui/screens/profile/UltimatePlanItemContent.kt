/*
 * Shows the Ultimate plan as a lazy-list item through PlanTierCard, with fixed Arabic text, a $75
 * monthly price and gold styling. When the effective plan is "ULTIMATE", the badge and check icons
 * turn green, the button text changes and the card is flagged as current. The subscribe action
 * passes a prefilled request that mentions the Infinity Indicator to openWhatsAppSupport.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.technoprofit.data.model.UserData

@Composable
fun LazyItemScope.UltimatePlanItem(userData: UserData?, context: Context) {
    // The match is exact, so a null userData or any other plan string, "PRO" included, leaves this
    // card inactive with the gold badge.
    val isActive = userData?.effectivePlanType == "ULTIMATE"
    val ultimateGold = Color(0xFFB8860B) // Dark goldenrod border tint for Ultimate
    // Both gradient stops use the same gold at alphas 0.12 and 0.35, so the card background only
    // deepens in tint from one stop to the other.
    PlanTierCard(
        title = "باقة التميت Ultimate ⚡",
        price = "$75",
        period = "/ شهرياً",
        badgeText = if (isActive) "باقتك الحالية ✅" else "الباقة الفائقة 💎",
        badgeColor = if (isActive) ThemeGreen else ThemeGold,
        gradientColors = listOf(ultimateGold.copy(alpha = 0.12f), ultimateGold.copy(alpha = 0.35f)),
        checkIconColor = if (isActive) ThemeGreen else ThemeGold,
        features = listOf(
            "🔥 وصول كامل ومباشر لميزات 'مؤشر إنفينيتي' (Infinity Indicator)",
            "⚡ جميع ميزات باقة برو (إشارات VIP + النسّاخ التلقائي)",
            "♾️ تحليلات شارت بالذكاء الاصطناعي غير محدودة",
            "⚡ شارة Ultimate الفائقة باللون الذهبي اللامع بالشات",
            "🎧 أولوية دعم فني واستشارة مالية مباشرة 1-on-1"
        ),
        buttonText = if (isActive) "باقتك الحالية (التميت) ✅" else "اشترك في التميت Ultimate ($75)",
        isCurrentPlan = isActive,
        onSubscribeClick = {
            val message = "أرغب في الاشتراك بباقة التميت Ultimate بسعر $75 شهرياً للحصول على مؤشر إنفينيتي"
            openWhatsAppSupport(context, message)
        }
    )
}
