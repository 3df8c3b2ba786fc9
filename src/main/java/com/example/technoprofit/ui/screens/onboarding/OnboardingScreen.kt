/*
 * Shows a three-page swipeable onboarding flow: a welcome page with the logo, a feature list, and
 * a trading-level picker. The chosen level is held in screen state and passed down to LevelPage,
 * which reports taps back through a callback. Every exit goes through the local finish function.
 * It saves the level if one was picked, marks onboarding as done, and then calls the caller with a
 * flag that says whether to open the academy. The page count 3 and the last index 2 appear as
 * literals in the pager, the dot indicator and the button logic, so they must change together.
 */
package com.example.technoprofit.ui.screens.onboarding

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.data.repository.AcademyProgressRepository
import com.example.technoprofit.ui.ai.TpAiMark
import com.example.technoprofit.ui.components.TpLogo
import com.example.technoprofit.ui.motion.pressScale
import com.example.technoprofit.ui.theme.AppColors
import kotlinx.coroutines.launch

@Composable
fun OnboardingScreen(onFinish: (gotoAcademy: Boolean) -> Unit) {
    // The context is captured here so that finish can build the progress repository and write the
    // onboarding preference from inside click handlers.
    val context = LocalContext.current
    // The page count is given as a lambda and must match the three branches of the when below and
    // the repeat(3) in the dot indicator.
    val pager = rememberPagerState(initialPage = 0, pageCount = { 3 })
    val scope = rememberCoroutineScope()
    // This is null until the user taps a level on the last page. It enables both final buttons and
    // decides whether finish writes a level at all.
    var selectedLevel by remember { mutableStateOf<String?>(null) }

    // The level is saved and onboarding is marked done before onFinish, so the caller runs after
    // both writes have been issued. If the user picks a level on page 2, swipes back to page 1 and
    // taps skip, the level is still saved while gotoAcademy is false.
    fun finish(gotoAcademy: Boolean) {
        selectedLevel?.let { AcademyProgressRepository(context).saveLevel(it) }
        OnboardingPrefs.markDone(context)
        onFinish(gotoAcademy)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(24.dp)
    ) {
        // تخطي
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // The skip link shows only on pages 0 and 1. On the last page (index 2) the two final
            // buttons replace it.
            if (pager.currentPage < 2) {
                TextButton(onClick = { finish(false) }, content = ComposableSingletons.skipLabel)
            }
        }

        // weight(1f) gives the pager all the height left after the skip row, dots and buttons,
        // which keeps those pinned at the bottom. Page indexes from 2 upward fall into the else
        // branch.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            when (page) {
                0 -> Page(
                    emoji = "", // سنرسم الشعار الرسمي بدلاً من الإيموجي
                    title = "أهلاً بك في TP Investing",
                    body = "موسوعة التداول العلمية في جيبك.\nتعلّم، تدرّب بدون مخاطرة، وتداول بانضباط.",
                    showLogo = true
                )
                1 -> FeaturesPage()
                else -> LevelPage(selectedLevel) { selectedLevel = it }
            }
        }

        // مؤشر الصفحات
        Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.Center) {
            // Each dot is clipped with CircleShape, so the active 22 by 8 dp box becomes a pill
            // and each inactive 8 by 8 dp box becomes a circle.
            repeat(3) { i ->
                val active = i == pager.currentPage
                Box(
                    Modifier
                        .padding(horizontal = 4.dp)
                        .size(width = if (active) 22.dp else 8.dp, height = 8.dp)
                        .clip(CircleShape)
                        .background(if (active) AppColors.primary else Color.Gray.copy(alpha = 0.4f))
                )
            }
        }

        // Pages 0 and 1 show a Next button. Its scroll call runs inside a coroutine launched from
        // the screen's scope, not directly in the click handler.
        if (pager.currentPage < 2) {
            Button(
                onClick = { scope.launch { scrollToNextPage(pager) } },
                modifier = Modifier.fillMaxWidth().height(52.dp).pressScale(),
                shape = RoundedCornerShape(14.dp),
                content = ComposableSingletons.nextLabel
            )
        } else {
            // This button finishes with gotoAcademy true and stays disabled until a level is
            // chosen.
            Button(
                onClick = { finish(true) },
                modifier = Modifier.fillMaxWidth().height(52.dp).pressScale(),
                enabled = selectedLevel != null,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary, contentColor = AppColors.onPrimary),
                content = ComposableSingletons.startSuggestedCourseLabel
            )
            // This link runs the same finish with gotoAcademy false. It is also disabled until a
            // level is chosen, so on the last page there is no way to leave without picking one.
            TextButton(
                onClick = { finish(false) },
                modifier = Modifier.fillMaxWidth(),
                enabled = selectedLevel != null,
                content = ComposableSingletons.laterLabel
            )
        }
    }
}

/**
 * Draws a centered hero page with a title and a gray body text. When showLogo is true, the logo
 * replaces the gradient circle and emoji is not drawn.
 */
@Composable
private fun Page(emoji: String, title: String, body: String, showLogo: Boolean = false) {
    Column(
        Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        if (showLogo) {
            // الشعار الرسمي
            TpLogo(
                size = 140.dp, shape = RoundedCornerShape(36.dp)
            )
        } else {
            // Without the logo, the emoji is centered on a 120 dp circle filled with the app
            // gradient.
            Box(
                Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(AppColors.gradient)),
                contentAlignment = Alignment.Center
            ) {
                Text(emoji, fontSize = 56.sp)
            }
        }
        Spacer(Modifier.height(32.dp))
        Text(title, fontSize = 26.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(body, color = Color.Gray, fontSize = 15.sp, textAlign = TextAlign.Center, lineHeight = 24.sp)
    }
}

@Composable
private fun FeaturesPage() {
    // Each entry is an icon paired with a (title to subtitle) pair, destructured below as icon and
    // text.
    val features = listOf(
        "🎯" to ("إشارات Infinity Trend" to "توصيات مع الأهداف ووقف الخسارة وقوة الصفقة"),
        "✦" to ("تحليل TP AI" to "ارفع شارتك واحصل على تحليل وشرح واضح"),
        "🎓" to ("الأكاديمية" to "دورات منظمة من قناة Techno Profit"),
        "🎮" to ("التداول الافتراضي" to "تدرّب برصيد 10,000$ بدون أي مخاطرة")
    )
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
        Text("كل ما تحتاجه في مكان واحد", Modifier.fillMaxWidth(),
            fontSize = 24.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        features.forEach { (icon, text) ->
            Surface(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The AI mark is chosen by an exact string match on this icon. Any other icon,
                    // or a changed icon string, renders as plain emoji text.
                    if (icon == "✦") TpAiMark(size = 36.dp)
                    else Text(icon, fontSize = 28.sp)
                    Spacer(Modifier.width(14.dp))
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(text.first, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text(text.second, color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Stateless picker that highlights the level whose key equals selected and reports taps through
 * onSelect. When selected is null, nothing is highlighted and both final buttons stay disabled.
 */
@Composable
private fun LevelPage(selected: String?, onSelect: (String) -> Unit) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
        Text("ما مستواك في التداول؟", Modifier.fillMaxWidth(),
            fontSize = 24.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Text("سنقترح لك الدورة المناسبة للبدء", Modifier.fillMaxWidth(),
            color = Color.Gray, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        levels.forEach { lvl ->
            val active = selected == lvl.key
            // The whole card and its radio button both call onSelect with the same key, so a tap
            // on either selects the level. The active card gets a tinted fill and a 2 dp primary
            // border.
            Surface(
                onClick = { onSelect(lvl.key) },
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).pressScale(),
                shape = RoundedCornerShape(16.dp),
                color = if (active) AppColors.primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface,
                border = BorderStroke(if (active) 2.dp else 1.dp, if (active) AppColors.primary else Color.Gray.copy(alpha = 0.2f))
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(lvl.emoji, fontSize = 28.sp)
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) lets the text column take the free width, which pushes the radio
                    // button to the end of the row.
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(lvl.title, fontSize = 16.sp, fontWeight = FontWeight.Black)
                        Text(lvl.subtitle, color = Color.Gray, fontSize = 12.sp)
                    }
                    RadioButton(selected = active, onClick = { onSelect(lvl.key) })
                }
            }
        }
    }
}

/**
 * The key strings are what onSelect stores in selectedLevel and what finish then passes to
 * saveLevel. Title, subtitle and emoji are only displayed.
 */
private val levels = listOf(
    Level("BEGINNER",     "مبتدئ",   "أبدأ من الصفر وأريد فهم السوق", "🌱"),
    Level("INTERMEDIATE", "متوسط",   "أعرف الأساسيات وأريد استراتيجية واضحة", "📈"),
    Level("PRO",          "محترف",   "أتداول وأريد أدوات وتحليلات أعمق", "🏆")
)
