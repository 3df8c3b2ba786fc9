/*
 * Shows the subscription plan screen: it loads the signed-in user's record once, then passes it to
 * list items that show the current plan and each tier. userData starts null and isLoading starts
 * true. A LaunchedEffect fills userData from FirebaseUserService only when FirebaseAuth has a
 * current user, and clears isLoading in every case. CurrentPlanHeaderCard turns the tier flags and
 * vipUntil into a plan name, colour, emoji and expiry line. PlanTierCard draws one tier from its
 * parameters, and openWhatsAppSupport opens a wa.me chat link with a prefilled message.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.ui.theme.AppColors
import com.google.firebase.auth.FirebaseAuth

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// تحديد الألوان الأساسية من المخطط لمواءمة الشاشة مع ثيم المشروع العام
private val themeBackground: Color get() = AppColors.background
/**
 * Each of these get() properties reads AppColors again on every access instead of storing a value
 * once, so callers always get whatever AppColors returns at that moment.
 */
val themeSurface: Color get() = AppColors.surface
private val themeCardBorder: Color get() = AppColors.surfaceHigh
val themePurple: Color get() = AppColors.primary
/**
 * Fixed opaque ARGB colours (alpha byte 0xFF). ThemeGold marks the ultimate tier. ThemeGreen marks
 * the pro tier, highlights the current plan in PlanTierCard and is its default check-icon tint.
 */
val ThemeGold = Color(0xFFFFD700)
val ThemeGreen = Color(0xFF00E676)

/**
 * Uri.encode percent-escapes the message so spaces, Arabic text and symbols survive inside the
 * query string; for example "a b" becomes "a%20b". Any exception from parsing or starting the
 * activity is caught and only printed, so the caller gets no sign that nothing opened, for example
 * when no app can handle the link.
 */
fun openWhatsAppSupport(context: Context, message: String) {
    try {
        val phone = "900000000000"
        val encodedMessage = Uri.encode(message)
        val url = "https://wa.me/$phone?text=$encodedMessage"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Hosts the plan list under a top bar whose back button calls onBack. Every child item receives
 * the same userData state, so they all redraw together once loading finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionPlansScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val auth = FirebaseAuth.getInstance()
    // remember keeps one FirebaseUserService instance across recompositions instead of building a
    // new one each time the screen redraws.
    val userService = remember { FirebaseUserService() }
    val scope = rememberCoroutineScope()
    
    // Null means either the load has not finished or there is no signed-in user. Every item below
    // must therefore render a sensible default for null.
    var userData by remember { mutableStateOf<UserData?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on Unit, so the block runs once when the screen enters composition and not on
    // recomposition. Its coroutine is cancelled if the screen leaves composition while getUserData
    // is still suspended.
    LaunchedEffect(Unit) {
        val currentUser = auth.currentUser
        if (currentUser != null) {
            // Writing the state triggers a recomposition, so the header and plan items redraw with
            // the loaded record.
            userData = userService.getUserData(currentUser.uid)
        }
        // Reached whether or not a user was signed in, so the loading flag never stays true after
        // the effect completes.
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { 
                    Text(
                        text = "اختر الخطة التجارية",
                        fontWeight = FontWeight.Black,
                        fontSize = 16.sp,
                        color = AppColors.onSurface
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBackIosNew,
                            contentDescription = "رجوع",
                            tint = AppColors.onSurface,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = themeBackground
                )
            )
        },
        containerColor = themeBackground
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // 1. رأس الصفحة بمعلومات الخطة الحالية
            item { SubscriptionPlansHeaderItem(userData) }
            // 2. The plans; one turns current only when the admin sets planType or vipUntil
            item { SubscriptionPlansPlanItem(userData) }
            item { ProPlanItem(userData, context) }
            item { UltimatePlanItem(userData, context) }
        }
    }
}

/**
 * Summary card for the user's plan: the name and expiry are on the left, and a round emoji badge
 * is on the right.
 */
@Composable
fun CurrentPlanHeaderCard(userData: UserData?) {
    // Locale.US keeps the digits Western whatever the device locale is, and remember reuses one
    // formatter across recompositions. The date is rendered in the device's default time zone.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale.US) }
    // vipUntil is read as epoch milliseconds. A null user or a value of zero or less gives the
    // placeholder; for example, vipUntil = 0 shows "--/--/----".
    val expiryStr = if (userData != null && userData.vipUntil > 0L) {
        dateFormat.format(Date(userData.vipUntil))
    } else {
        "--/--/----"
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = themeSurface,
        border = BorderStroke(1.dp, themeCardBorder)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                Text(
                    text = "اشتراكك الحالي:",
                    fontSize = 11.sp,
                    color = ThemeTextMuted
                )
                Spacer(modifier = Modifier.height(4.dp))
                
                // تحديد اسم الباقة وتلوينه
                val planName = userData?.planNameAr ?: "أساسية 👤"
                // Ultimate is checked before pro, so a record with both flags set is coloured gold
                // rather than green. The badge tint and emoji below follow the same priority.
                val rankColor = when {
                    userData?.isUltimateActive == true -> ThemeGold
                    userData?.isProActive == true -> ThemeGreen
                    else -> AppColors.onSurface
                }

                Text(
                    text = planName,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black,
                    color = rankColor
                )

                // The expiry line depends only on isVipActive. If that flag is true while vipUntil
                // is zero or less, the line shows the placeholder date.
                if (userData?.isVipActive == true) {
                    Text(
                        text = "تنتهي العضوية في: $expiryStr",
                        fontSize = 11.sp,
                        color = ThemeTextMuted
                    )
                }
            }

            // أيقونة البيسج السريعة لحالة الحساب
            Surface(
                shape = CircleShape,
                color = when {
                    // Same tier priority as the name colour, drawn as a 20% alpha tint behind the
                    // emoji.
                    userData?.isUltimateActive == true -> ThemeGold.copy(alpha = 0.2f)
                    userData?.isProActive == true -> ThemeGreen.copy(alpha = 0.2f)
                    else -> AppColors.onSurface.copy(alpha = 0.05f)
                }
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = when {
                            userData?.isUltimateActive == true -> "💎"
                            userData?.isProActive == true -> "🔥"
                            else -> "👤"
                        },
                        fontSize = 20.sp,
                        modifier = Modifier.padding(10.dp)
                    )
                }
            }
        }
    }
}

/**
 * Draws one plan tier from plain values and holds no state, so the caller decides the texts,
 * colours and whether this tier is current. The card's border and button change when isCurrentPlan
 * is true.
 */
@Composable
fun PlanTierCard(
    title: String,
    price: String,
    period: String,
    badgeText: String,
    badgeColor: Color,
    gradientColors: List<Color>,
    borderColor: Color = themeCardBorder,
    checkIconColor: Color = ThemeGreen,
    features: List<String>,
    buttonText: String,
    isCurrentPlan: Boolean,
    onSubscribeClick: () -> Unit
) {
    // A current plan gets a 2 dp green border that overrides borderColor. Any other plan gets a 1
    // dp border in borderColor.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = themeSurface,
        border = BorderStroke(if (isCurrentPlan) 2.dp else 1.dp, if (isCurrentPlan) ThemeGreen else borderColor)
    ) {
        // The gradient fills the card behind the 20 dp padding. Compose's linear gradient needs at
        // least two entries in gradientColors.
        Box(
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(gradientColors)
                )
                .padding(20.dp)
        ) {
            Column {
                // صف الشارة والسعر
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The badge uses badgeColor three times: a 20% alpha fill, a 0.5 dp outline
                    // and the text colour.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = badgeColor.copy(alpha = 0.2f),
                        border = BorderStroke(0.5.dp, badgeColor)
                    ) {
                        Text(
                            text = badgeText,
                            color = badgeColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.ExtraBold,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                        )
                    }

                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = price,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Black,
                            color = AppColors.onSurface
                        )
                        // An empty period leaves the price on its own, for example for a plan with
                        // no billing interval.
                        if (period.isNotEmpty()) {
                            Text(
                                text = period,
                                fontSize = 11.sp,
                                color = ThemeTextMuted,
                                modifier = Modifier.padding(bottom = 4.dp, start = 2.dp)
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))
                
                Text(
                    text = title,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    color = AppColors.onSurface
                )

                Spacer(modifier = Modifier.height(16.dp))
                HorizontalDivider(color = AppColors.onSurface.copy(alpha = 0.1f))
                Spacer(modifier = Modifier.height(16.dp))

                // عرض قائمة الميزات والمواصفات
                features.forEach { feature ->
                    Row(
                        modifier = Modifier.padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // One row is drawn per entry in features, in list order. An empty list
                        // leaves only the spacers between the divider and the button.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            tint = checkIconColor,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = feature,
                            fontSize = 13.sp,
                            color = AppColors.onSurface.copy(alpha = 0.9f),
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                // زر الاشتراك أو تفعيل الباقة
                Button(
                    onClick = onSubscribeClick,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !isCurrentPlan,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isCurrentPlan) ThemeGreen.copy(alpha = 0.2f) else badgeColor,
                        disabledContainerColor = ThemeGreen.copy(alpha = 0.2f)
                    )
                ) {
                    // For the current plan the button is disabled, so onSubscribeClick cannot
                    // fire. Its disabled colour equals the current-plan container colour, so it
                    // keeps the green tint, and a verified icon is put before the label.
                    if (isCurrentPlan) {
                        Icon(
                            imageVector = Icons.Default.Verified,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = ThemeGreen
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // The label is white on a non-current plan's badge-coloured button and green
                    // on the tinted button of the current plan.
                    Text(
                        text = buttonText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = if (isCurrentPlan) ThemeGreen else Color.White
                    )
                }
            }
        }
    }
}
