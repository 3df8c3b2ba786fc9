/*
 * Renders a card of four market-session notification switches inside a lazy list item. The caller
 * supplies each session's active flag, a SessionCalculator and one MutableState per session, and
 * invoke reads them to build a status line for each row. Flipping a switch writes the new value
 * into that session's MutableState and then passes the session key, display name, opening hour and
 * minute, and the new value to SessionNotificationHelper.setEnabled. Each session's hour and
 * minute appear twice, once for the countdown text and once for the helper call, so changing an
 * opening time means editing both places.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.service.SessionNotificationHelper

/**
 * Called with the item scope from inside a lazy list item; the active flags and notification
 * states come from the caller.
 */
internal class MarketSessionsItem(
    private val isSydneyActive: Boolean,
    private val calc: SessionCalculator,
    private val isTokyoActive: Boolean,
    private val isLondonActive: Boolean,
    private val isNewYorkActive: Boolean,
    private val context: Context,
    private val sydneyNotif: MutableState<Boolean>,
    private val tokyoNotif: MutableState<Boolean>,
    private val londonNotif: MutableState<Boolean>,
    private val newYorkNotif: MutableState<Boolean>
) {
    /**
     * The active flags are plain Boolean vals, so a row changes between its open label and its
     * countdown only when the caller builds a new instance with new flags. The switches read their
     * MutableState values, so they follow changes to that state on recomposition.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                "تنبيهات الجلسات",
                style = MaterialTheme.typography.titleMedium.copy(color = ThemeTextMuted, fontSize = 14.sp, fontWeight = FontWeight.Bold),
                modifier = Modifier.padding(bottom = 8.dp)
            )

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = ThemeSurface,
                border = BorderStroke(1.dp, ThemeCardBorder)
            ) {
                // Each status is the open label when the session's flag is true. Otherwise it is
                // the text from calc.getSessionOpenCountdownExact for that session's opening hour
                // and minute. For example, London asks for 8, 0 and New York asks for 13, 30.
                // These strings are computed during composition, so the countdown text changes
                // only when this block recomposes.
                val sydneyStatus = if (isSydneyActive) "مفتوحة الآن 🟢" else "تفتح خلال ${calc.getSessionOpenCountdownExact(22, 0)}"
                val tokyoStatus = if (isTokyoActive) "مفتوحة الآن 🟢" else "تفتح خلال ${calc.getSessionOpenCountdownExact(0, 0)}"
                val londonStatus = if (isLondonActive) "مفتوحة الآن 🟢" else "تفتح خلال ${calc.getSessionOpenCountdownExact(8, 0)}"
                val nyStatus = if (isNewYorkActive) "مفتوحة الآن 🟢" else "تفتح خلال ${calc.getSessionOpenCountdownExact(13, 30)}"

                // Four rows sit inside 16dp padding with 14dp spacing, and a divider goes between
                // each pair of rows, which makes three dividers.
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The lambda sets the state first, so the switch shows the new choice on the
                    // next recomposition. It then hands the choice to the helper with the key
                    // "sydney" and the time 22, 0.
                    SessionNotifItem(
                        name = "سيدني",
                        status = sydneyStatus,
                        isChecked = sydneyNotif.value,
                        onCheckedChange = { enabled ->
                            sydneyNotif.value = enabled
                            SessionNotificationHelper.setEnabled(context, "sydney", "سيدني", 22, 0, enabled)
                        }
                    )
                    HorizontalDivider(color = ThemeCardBorder)
                    SessionNotifItem(
                        name = "طوكيو",
                        status = tokyoStatus,
                        isChecked = tokyoNotif.value,
                        onCheckedChange = { enabled ->
                            tokyoNotif.value = enabled
                            SessionNotificationHelper.setEnabled(context, "tokyo", "طوكيو", 0, 0, enabled)
                        }
                    )
                    HorizontalDivider(color = ThemeCardBorder)
                    SessionNotifItem(
                        name = "لندن",
                        status = londonStatus,
                        isChecked = londonNotif.value,
                        onCheckedChange = { enabled ->
                            londonNotif.value = enabled
                            SessionNotificationHelper.setEnabled(context, "london", "لندن", 8, 0, enabled)
                        }
                    )
                    HorizontalDivider(color = ThemeCardBorder)
                    // This row follows the same pattern as the others. The ASCII key "newyork" is
                    // passed to setEnabled separately from the Arabic display name, so renaming
                    // the label leaves the key unchanged.
                    SessionNotifItem(
                        name = "نيويورك",
                        status = nyStatus,
                        isChecked = newYorkNotif.value,
                        onCheckedChange = { enabled ->
                            newYorkNotif.value = enabled
                            SessionNotificationHelper.setEnabled(context, "newyork", "نيويورك", 13, 30, enabled)
                        }
                    )
                }
            }
        }
    }
}
