/*
 * Builds the card for the free basic tier in the plans list. The card is marked as the current
 * plan when the user is on BASIC or has not loaded.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.ui.theme.AppColors

@Composable
fun LazyItemScope.SubscriptionPlansPlanItem(userData: UserData?) {
    // A null user counts as basic, so the free tier shows as current until user data arrives. Any
    // effectivePlanType other than exactly "BASIC" leaves isBasic false.
    val isBasic = userData?.effectivePlanType == "BASIC" || userData == null
    val currentBadge = if (isBasic) "باقتك الحالية ✅" else "الباقة الافتراضية"
    // The same isBasic flag drives the badge text, the badge color, the button text and
    // isCurrentPlan, so they always agree.
    val currentColor = if (isBasic) ThemeGreen else Color.Gray

    PlanTierCard(
        title = "الباقة الأساسية 👤",
        price = "مجاناً",
        period = "",
        badgeText = currentBadge,
        badgeColor = currentColor,
        gradientColors = listOf(themeSurface, AppColors.surfaceHigh),
        features = listOf(
            "إشارات التداول المجانية العادية",
            "3 تحليلات شارت بالذكاء الاصطناعي مجاناً",
            "تداول افتراضي يدوي برصيد محاكاة",
            "متابعة جلسات السوق والمفكرة الاقتصادية",
            "دخول مجتمع المتداولين العام"
        ),
        isCurrentPlan = isBasic,
        buttonText = if (isBasic) "باقتك الحالية ✅" else "الباقة المبتدئة",
        onSubscribeClick = {}
    )
}
