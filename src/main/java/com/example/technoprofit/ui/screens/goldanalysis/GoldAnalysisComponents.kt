/*
 * Supplies shared helpers that turn gold bias and session codes into colours and localized labels
 * and format timestamps as relative time, plus two cards built from them. The home card takes a
 * nullable preview and a loading flag and has three outcomes: nothing when not loading and empty,
 * a shimmer while the preview is still null, and otherwise a clickable summary whose tap hands the
 * preview id to onOpen. The badge helpers reuse biasColor and biasLabel so each bias keeps
 * matching text and colour. The locked card is static and forwards only its button press.
 */
package com.example.technoprofit.ui.screens.goldanalysis

import android.text.format.DateUtils
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.model.GoldBias
import com.example.technoprofit.data.model.GoldSession
import com.example.technoprofit.ui.motion.ShimmerTextCard
import com.example.technoprofit.ui.motion.pressScale
import com.example.technoprofit.ui.theme.DangerRed
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.MarketBlue
import com.example.technoprofit.ui.theme.SuccessGreen

/** Utilitaires + composants partages. */
internal fun biasColor(bias: String): Color = when (bias) {
    // Any value other than the two known constants, including an empty or unknown string, falls
    // through to the neutral MarketBlue branch.
    GoldBias.BULLISH -> SuccessGreen
    GoldBias.BEARISH -> DangerRed
    else      -> MarketBlue
}

/**
 * Uses the same branch order as biasColor, so an unknown bias gets the range text next to the
 * neutral colour; being composable, it can only be called during composition because of
 * stringResource.
 */
@Composable
internal fun biasLabel(bias: String): String = when (bias) {
    GoldBias.BULLISH -> stringResource(R.string.gold_bias_bullish)
    GoldBias.BEARISH -> stringResource(R.string.gold_bias_bearish)
    else      -> stringResource(R.string.gold_bias_range)
}

/**
 * Unrecognized session codes fall back to the general label rather than failing.
 */
@Composable
internal fun sessionLabel(session: String): String = when (session) {
    GoldSession.ASIA     -> stringResource(R.string.gold_session_asia)
    GoldSession.LONDON   -> stringResource(R.string.gold_session_london)
    GoldSession.NEW_YORK -> stringResource(R.string.gold_session_ny)
    else       -> stringResource(R.string.gold_session_general)
}

internal fun relativeTime(timestamp: Long): String {
    // Zero or negative timestamps are treated as unset and give an empty string instead of a time
    // far in the past.
    if (timestamp <= 0L) return ""
    // Minute resolution means a timestamp 90 seconds old counts as 1 minute ago, and a future
    // timestamp reads as an upcoming span.
    return DateUtils.getRelativeTimeSpanString(
        timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
    ).toString()
}

@Composable
internal fun BiasBadge(bias: String, modifier: Modifier = Modifier) {
    val color = biasColor(bias)
    // The bias colour is used three times: 15% alpha for the fill, 50% for the border and full
    // strength for the text, so every bias badge has the same contrast.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = color.copy(alpha = 0.15f),
        border = BorderStroke(1.dp, color.copy(alpha = 0.5f))
    ) {
        Text(
            text = biasLabel(bias),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold
        )
    }
}

/** Pastille VIP reutilisable. */
@Composable
internal fun VipBadge() {
    // Colours are fixed, with black text on gold, so the badge does not follow the theme.
    Surface(shape = RoundedCornerShape(6.dp), color = GoldPrimary) {
        Text("VIP", color = androidx.compose.ui.graphics.Color.Black, fontSize = 9.sp,
            fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
    }
}


// ── Card "dernier point" sur le Home ──────────────────────────────────────────

@Composable
fun GoldAnalysisHomeCard(
    latest: GoldAnalysisPreview?,
    loading: Boolean,
    onOpen: (String) -> Unit,
    onViewAll: () -> Unit
) {
    // Hors chargement et sans analyse : on n'affiche rien (pas de carte vide).
    if (!loading && latest == null) return

    Card(
        modifier = Modifier.fillMaxWidth().pressScale(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.35f))
    ) {
        Column(
            modifier = Modifier
                .background(Brush.verticalGradient(listOf(GoldPrimary.copy(alpha = 0.1f), Color.Transparent)))
                .padding(16.dp)
        ) {
            // Entete : titre + VIP + voir tout
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("\uD83E\uDD47", fontSize = 20.sp)   // 🥇
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.gold_analysis_title),
                    color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.width(8.dp))
                VipBadge()
                // The weighted spacer takes the leftover width and pushes the view-all link to the
                // trailing edge.
                Spacer(Modifier.weight(1f))
                // Only this label calls onViewAll, separately from the content row that opens a
                // single analysis.
                Text(stringResource(R.string.view_all),
                    modifier = Modifier.clickable { onViewAll() }, color = GoldPrimary,
                    fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(12.dp))

            // Contenu : shimmer pendant le chargement, sinon titre + chip biais + time ago
            if (latest == null) {
                // Because of the early return above, a null preview here means loading; if loading
                // is true but a preview exists, the preview is shown instead of the shimmer.
                ShimmerTextCard()
            } else {
                // The whole row is the tap target and passes only the preview id, so the caller
                // has to resolve the full analysis itself.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clickable { onOpen(latest.id) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted column leaves the chevron its natural width; the title is cut
                    // with an ellipsis after two lines instead of pushing the icon out.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(latest.title, color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis, maxLines = 2)
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            BiasBadge(latest.bias)
                            Spacer(Modifier.width(8.dp))
                            // Joins the localized session label and the relative time with a
                            // middle dot; for example a London preview created five minutes
                            // earlier shows the London label, the dot, then five minutes ago.
                            Text("${sessionLabel(latest.session)} \u00B7 ${relativeTime(latest.createdAt)}",
                                color = Color.Gray, fontSize = 11.sp)
                        }
                    }
                    // The null content description marks the chevron as decorative, since the
                    // row's click already carries the action.
                    Icon(Icons.Default.ChevronRight, null, tint = Color.Gray)
                }
            }
        }
    }
}

// ── Carte verrouillee (preview sans VIP) ──────────────────────────────────────

@Composable
fun GoldLockedCard(onUpgrade: () -> Unit) {
    // Unlike the home card, this card has no press effect and no click of its own; only the button
    // responds to touch.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, GoldPrimary.copy(alpha = 0.4f))
    ) {
        // The gradient runs from darkened black to a faint gold, and the tall vertical padding
        // gives the lock message room.
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Brush.verticalGradient(
                    listOf(Color.Black.copy(alpha = 0.2f), GoldPrimary.copy(alpha = 0.08f))))
                .padding(horizontal = 20.dp, vertical = 36.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Default.Lock, null, tint = GoldPrimary, modifier = Modifier.size(48.dp))
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.gold_vip_locked_title),
                color = MaterialTheme.colorScheme.onSurface, fontSize = 17.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.gold_vip_locked_desc),
                color = Color.Gray, fontSize = 13.sp)
            Spacer(Modifier.height(20.dp))
            // onUpgrade is passed straight through, so the card holds no state and the caller
            // decides what upgrading means.
            Button(
                onClick = onUpgrade,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = GoldPrimary)
            ) { Text(stringResource(R.string.upgrade_vip), fontWeight = FontWeight.Black) }
        }
    }
}
