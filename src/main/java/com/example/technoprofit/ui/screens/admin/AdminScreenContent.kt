/*
 * Builds the admin dashboard as one scrolling column of section cards, each hosting its own
 * content composable. The counts, broadcast text and SYP rate fields come in from the caller as
 * MutableState, so edits made here are visible to the caller. Busy flags and the release fields
 * are remembered locally and handed to each child as a value plus a setter lambda, so the child
 * can flip them. The release fields are filled once by refreshPublishFields when the screen enters
 * composition. Three clickable cards only forward taps to the navigation callbacks passed in.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.NeonGreen
import kotlinx.coroutines.CoroutineScope

/**
 * The opt-in covers basicMarquee, which the card titles and subtitles below use.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AdminScreenContent(
    scrollState: ScrollState,
    totalUsersCountState: MutableState<Int>,
    vipUsersCountState: MutableState<Int>,
    broadcastTitleState: MutableState<String>,
    broadcastBodyState: MutableState<String>,
    sypBuyState: MutableState<String>,
    sypSellState: MutableState<String>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onAddSignal: () -> Unit,
    onAddNews: () -> Unit,
    onPublishGoldAnalysis: () -> Unit,
    padding: PaddingValues
) {
    // The caller's padding is applied first and the fixed 16dp inset second, so content clears any
    // scaffold bars before the inner margin; verticalScroll comes last so the padded area scrolls
    // as one unit.
    Column(
        modifier = Modifier
            .padding(padding)
            .padding(16.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // Section 0: VIP Protection
        var vipProtectionActive by remember { mutableStateOf(false) }
        // Each section card takes a title, an accent colour and a content lambda; the content is
        // the section's own composable.
        AdminSectionCard(
            title = "🔒 حماية إشارات VIP",
            accentColor = Color(0xFFFFD700)
        ) {
            // The flag lives in this composable and is passed down with a setter, so it survives
            // recomposition of the child but resets to false when this screen leaves composition.
            VipProtectionContent(scope, vipProtectionActive, { vipProtectionActive = it }, snackbarHostState)
        }

        // Section 0b: Archive Old Signals
        var archiving by remember { mutableStateOf(false) }
        AdminSectionCard(
            title = "🗄️ أرشفة الإشارات القديمة",
            accentColor = Color(0xFF4FC3F7)
        ) {
            // Same pattern as the VIP section: the child reads archiving and reports changes
            // through the lambda.
            ArchiveSignalsContent(scope, archiving, { archiving = it }, snackbarHostState)
        }

        // Section 0c: Invite Code Index
        var referralIndexBuilding by remember { mutableStateOf(false) }
        AdminSectionCard(
            title = "🔑 فهرس أكواد الدعوة",
            accentColor = Color(0xFF81C784)
        ) {
            // The index-building flag follows the same value-plus-setter pattern.
            ReferralIndexContent(scope, referralIndexBuilding, { referralIndexBuilding = it }, snackbarHostState)
        }

        // Section 1: Publish Version
        var updateTitle by remember { mutableStateOf("") }
        var updateBody by remember { mutableStateOf("") }
        var updateIsForce by remember { mutableStateOf(false) }
        var updateChangelog by remember { mutableStateOf("") }
        // This URL is shown until refreshPublishFields supplies a stored one.
        var updateApkUrl by remember { mutableStateOf("https://app-downloads.example/download/app-release.apk") }
        // Only this release flag gets a setter passed down; the content uses it to mark a publish
        // in progress.
        var publishing by remember { mutableStateOf(false) }

        // Keyed on Unit, so the effect runs once per entry into composition, not on each
        // recomposition, and is cancelled if the screen leaves first.
        LaunchedEffect(Unit) {
            // The five setters are positional and must stay in this order: title, body, force
            // flag, changelog, URL.
            refreshPublishFields(
                { updateTitle = it },
                { updateBody = it },
                { updateIsForce = it },
                { updateChangelog = it },
                { updateApkUrl = it }
            )
        }

        AdminSectionCard(
            title = "📦 نشر إصدار جديد",
            accentColor = Color(0xFF64B5F6)
        ) {
            // The five release fields are passed as plain values, so they change here only through
            // refreshPublishFields; publishing is the one value with a setter.
            PublishVersionContent(scope, updateTitle, updateBody, updateIsForce, updateChangelog, updateApkUrl, publishing, { publishing = it }, snackbarHostState)
        }

        // Section 2: User Stats
        AdminSectionCard(
            title = "👥 إحصائيات المستخدمين في التطبيق",
            accentColor = AppColors.primary
        ) {
            // Receives the caller's count states directly, so updates made by whoever owns them
            // show up here on recomposition.
            UserCountsRow(totalUsersCountState, vipUsersCountState)
        }

        // Section 3: Broadcast Notification
        AdminSectionCard(
            title = "📢 إرسال إشعار عام لجميع الهواتف",
            accentColor = AppColors.primary
        ) {
            // Passes the MutableState objects themselves, so text typed in this section is written
            // straight into the caller's state.
            AdminScreenBroadcastSection(scope, broadcastTitleState, broadcastBodyState, snackbarHostState)
        }

        // Section 4: SYP Rate
        AdminSectionCard(
            title = "🇸🇾 سعر صرف الليرة السورية",
            accentColor = NeonGreen
        ) {
            // Buy and sell rates are shared with the caller in the same way as the broadcast
            // fields.
            AdminScreenRatesSection(scope, sypBuyState, sypSellState, snackbarHostState)
        }

        // Gold Analysis
        Card(
            onClick = onPublishGoldAnalysis,
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFFD700).copy(alpha = 0.1f)),
            border = BorderStroke(1.dp, Color(0xFFFFD700).copy(alpha = 0.4f))
        ) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // A null contentDescription marks the icon as decorative, since the title text
                // beside it already names the action.
                Icon(Icons.Default.Star, contentDescription = null, tint = Color(0xFFFFD700), modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column all leftover width, which pushes the arrow icon
                // to the row's end.
                Column(Modifier.weight(1f)) {
                    // basicMarquee scrolls the text only when it is wider than its bounds; with
                    // iterations at Int.MAX_VALUE it keeps repeating while the card is shown.
                    Text("🏆 إدارة تحليلات الذهب", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFFFFD700), modifier = Modifier.composed { basicMarquee(iterations = Int.MAX_VALUE) })
                    Text("قيد التطوير", fontSize = 12.sp, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.composed { basicMarquee(iterations = Int.MAX_VALUE) })
                }
                // The trailing arrow marks the card as a link; the whole card handles the tap
                // through onPublishGoldAnalysis.
                Icon(Icons.Default.KeyboardArrowRight, null, tint = Color(0xFFFFD700))
            }
        }

        // Gold Analyses Section
        GoldAnalysesAdminSection(snackbarHostState)

        // Add Signal
        Card(
            onClick = onAddSignal,
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
        ) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The tint follows the theme's primary colour, matching this card's border and
                // background tint.
                Icon(Icons.Default.Add, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // Same repeating marquee as the gold card, so long titles scroll instead of
                    // being cut off.
                    Text("➕ إضافة توصية / إشارة جديدة", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary, modifier = Modifier.composed { basicMarquee(iterations = Int.MAX_VALUE) })
                    Text("قيد التطوير", fontSize = 12.sp, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.composed { basicMarquee(iterations = Int.MAX_VALUE) })
                }
                Icon(Icons.Default.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.primary)
            }
        }

        // Add News
        Card(
            onClick = onAddNews,
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = NeonGreen.copy(alpha = 0.1f)),
            border = BorderStroke(1.dp, NeonGreen.copy(alpha = 0.3f))
        ) {
            // This row repeats the gold card's layout with NeonGreen as its accent colour.
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Edit, contentDescription = null, tint = NeonGreen, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // Text colour matches the card's NeonGreen border so the news card reads as
                    // one group.
                    Text("📰 نشر خبر جديد", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = NeonGreen, modifier = Modifier.composed { basicMarquee(iterations = Int.MAX_VALUE) })
                    Text("قيد التطوير", fontSize = 12.sp, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.composed { basicMarquee(iterations = Int.MAX_VALUE) })
                }
                // The arrow is decorative here too; taps reach onAddNews through the card's
                // onClick.
                Icon(Icons.Default.KeyboardArrowRight, null, tint = NeonGreen)
            }
        }

        // ── Academy Playlists Management ──────────────────────────
        AcademyPlaylistsAdminSection(snackbarHostState)

        // User Management
        UserManagementSection(snackbarHostState)
    }
}
