/*
 * Shows live market session status. A one-second ticker refreshes the current time, and a
 * SessionCalculator built from it decides which of the four sessions are open and formats their
 * local hours. Those results feed the summary, the 24 h bar card and the alert list. Each alert
 * switch starts from SessionNotificationHelper's stored setting for its session key and is held as
 * state passed down to the alert list. SessionTimeBarRow and SessionNotifItem are the row pieces
 * for those cards.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.service.SessionNotificationHelper
import com.example.technoprofit.ui.theme.AppColors
import kotlinx.coroutines.delay

/**
 * These three are getters, so each read fetches the current AppColors value; ThemeCyan is a fixed
 * color.
 */
val ThemeSurface: Color get() = AppColors.surface
val ThemeCardBorder: Color get() = AppColors.surfaceHigh
val ThemeTextPrimary: Color get() = AppColors.onSurface
val ThemeCyan = Color(0xFF00E5FF)

/**
 * Market status, the four sessions on a 24 h bar chart and the per-session open alerts. Session
 * hours are GMT (Sydney 22:00-07:00, Tokyo 00:00-09:00, London 08:00-17:00, New York 13:30-22:00);
 * the clock is re-read every second.
 */
@Composable
fun MarketSessionsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once when the screen enters composition and is cancelled when
    // it leaves; each write to nowMs recomposes the screen with the new time.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            nowMs = System.currentTimeMillis()
        }
    }
    // A new calculator is made from nowMs on each recomposition, so every check and range below
    // uses the same instant.
    val calc = SessionCalculator(nowMs)
    // Sydney's window starts at 22:00 and ends at 07:00, so it runs across midnight; start and end
    // are passed as written, with the end earlier than the start.
    val isSydneyActive = calc.isSessionActiveExact(22, 0, 7, 0)
    val isTokyoActive = calc.isSessionActiveExact(0, 0, 9, 0)
    val isLondonActive = calc.isSessionActiveExact(8, 0, 17, 0)
    val isNewYorkActive = calc.isSessionActiveExact(13, 30, 22, 0)
    // Only open sessions are named, always in this fixed order rather than by opening time; the
    // list is empty when none is open.
    val activeNames = listOfNotNull(
        "سيدني".takeIf { isSydneyActive }, "طوكيو".takeIf { isTokyoActive },
        "لندن".takeIf { isLondonActive }, "نيويورك".takeIf { isNewYorkActive }
    )
    // Each switch state is read from the helper once, on first composition, under its session key;
    // the MutableState objects themselves are passed on so the alert list can change them.
    val sydneyNotif = remember { mutableStateOf(SessionNotificationHelper.isEnabled(context, "sydney")) }
    val tokyoNotif = remember { mutableStateOf(SessionNotificationHelper.isEnabled(context, "tokyo")) }
    val londonNotif = remember { mutableStateOf(SessionNotificationHelper.isEnabled(context, "london")) }
    val newYorkNotif = remember { mutableStateOf(SessionNotificationHelper.isEnabled(context, "newyork")) }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(AppColors.background),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                BackButtonContent(onBack)
                Text("جلسات السوق", color = ThemeTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Black)
            }
        }
        item { SessionsItemContent(calc, activeNames) }
        item {
            // The sign is "+" for a zero or positive offset and empty for a negative one.
            MarketSessionsCard(
                if (calc.offsetHours >= 0) "+" else "", calc,
                calc.formatLocalExactRange(22, 0, 7, 0), isSydneyActive,
                calc.formatLocalExactRange(0, 0, 9, 0), isTokyoActive,
                calc.formatLocalExactRange(8, 0, 17, 0), isLondonActive,
                calc.formatLocalExactRange(13, 30, 22, 0), isNewYorkActive
            )
        }
        item {
            MarketSessionsItem(
                isSydneyActive, calc, isTokyoActive, isLondonActive, isNewYorkActive, context,
                sydneyNotif, tokyoNotif, londonNotif, newYorkNotif
            )(this)
        }
    }
}

/** One session on the 24 h axis: name and local range, then a bar from startRatio to endRatio. */
@Composable
fun SessionTimeBarRow(name: String, timeRange: String, startRatio: Float, endRatio: Float, isActive: Boolean) {
    // BoxWithConstraints gives the track width, which both ratios scale: on a 200 dp track,
    // startRatio 0.25 and endRatio 0.5 give a bar 50 dp in from the start and 50 dp wide. Ratios
    // are expected within 0 to 1, with endRatio not below startRatio.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        BoxWithConstraints(Modifier.weight(1f).height(14.dp).background(ThemeCardBorder, RoundedCornerShape(7.dp))) {
            Box(
                Modifier
                    .offset(x = maxWidth * startRatio)
                    .width(maxWidth * (endRatio - startRatio))
                    .height(14.dp)
                    .background(if (isActive) ThemeGreen else ThemeTextMuted.copy(alpha = 0.5f), RoundedCornerShape(7.dp))
            )
        }
        Column(Modifier.width(130.dp).padding(start = 10.dp)) {
            Text(name, color = ThemeTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(timeRange, color = ThemeTextMuted, fontSize = 11.sp)
        }
    }
}

/** A session alert row: name and open status, with the switch that turns its alert on or off. */
@Composable
fun SessionNotifItem(name: String, status: String, isChecked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The text column takes all spare width, keeping the switch at the end of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.bodyLarge.copy(color = ThemeTextPrimary, fontWeight = FontWeight.Bold))
            Text(status, color = ThemeTextMuted, fontSize = 12.sp)
        }
        // The switch holds no state of its own; it moves only when the caller updates isChecked
        // from onCheckedChange.
        Switch(checked = isChecked, onCheckedChange = onCheckedChange)
    }
}
