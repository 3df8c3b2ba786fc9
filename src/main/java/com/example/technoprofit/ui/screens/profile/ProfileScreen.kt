/*
 * Builds the profile tab from a ProfileViewModel state stream, with an AuthViewModel that is
 * passed only to the account-deletion button, and lays out a fixed sequence of list items followed
 * by reusable card, row and button composables. ProfileScreen owns every dialog flag as remembered
 * state and hands those MutableState holders to the list items, since nothing here sets a flag to
 * true. Dialogs close either here or by clearing their own flag. Theme and language choices go
 * straight to the view model, and the theme choice also recreates the hosting Activity. View model
 * messages reach the user through a snackbar, and openSupportContact launches external links
 * outside Compose.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.VibrantRed
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The profile hub: one lazy list made of the profile items, plus the dialogs their flags open. */
@Composable
fun ProfileScreen(
    profileViewModel: ProfileViewModel,
    authViewModel: AuthViewModel,
    onLogout: () -> Unit,
    onEditProfile: () -> Unit,
    onChangePassword: () -> Unit,
    onLocalPrices: () -> Unit,
    onRiskCalculator: () -> Unit,
    onTradingJournal: () -> Unit,
    onChatRoom: () -> Unit,
    onMarketSessions: () -> Unit,
    onWallet: () -> Unit,
    onPaperTrading: () -> Unit,
    onSubscriptionPlans: () -> Unit,
    onPriceAlerts: () -> Unit
) {
    // The Context has two uses: it is cast to an Activity for recreate after a theme change, and
    // it is handed to the referral, invite and support items.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Holding the State rather than its value lets the wallet and preferences items read it
    // themselves, and reading value here also recomposes the screen on each new emission.
    val uiState = profileViewModel.uiState.collectAsState()
    val user = uiState.value.userData
    // All flags and dialog fields use remember, not rememberSaveable, so they reset to their
    // defaults when the Activity is recreated, including the recreate done after a theme change.
    val snackbarHostState = remember { SnackbarHostState() }
    val showThemeDialog = remember { mutableStateOf(false) }
    val showLangDialog = remember { mutableStateOf(false) }
    val showAboutDialog = remember { mutableStateOf(false) }
    val showPrivacyDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // True while the delete request runs; the dialog's outside-tap dismissal checks it, so the
    // dialog stays up meanwhile.
    val deleting = remember { mutableStateOf(false) }
    // The password and error keep their values across closing and reopening the delete dialog, as
    // nothing in this function clears them.
    val deletePassword = remember { mutableStateOf("") }
    val deleteError = remember { mutableStateOf("") }

    // LaunchedEffect is keyed by the message text, so each distinct message shows one snackbar.
    // The same text arriving again while it is still current does not restart the effect, and a
    // null message shows nothing.
    uiState.value.message?.let { msg ->
        LaunchedEffect(msg) { ShowMessageSnackbar(snackbarHostState, msg)() }
    }

    if (showThemeDialog.value) {
        // Options and the current selection are compared by labelAr, so the label string is what
        // identifies a theme in this dialog. The lookup back to an AppTheme with first always
        // finds a match because the options come from the same entries; if two entries shared a
        // label, the earlier one would win.
        ChoiceDialog(stringResource(R.string.app_theme), AppTheme.entries.map { it.labelAr },
            uiState.value.selectedTheme.labelAr, { showThemeDialog.value = false }) { label ->
            profileViewModel.setTheme(AppTheme.entries.first { it.labelAr == label })
            // MainActivity applies the saved theme when it is created
            (context as? android.app.Activity)?.recreate()
        }
    }
    // The two language options are fixed literals and the radio state is plain string equality
    // with uiState.language, so a stored value other than these two leaves no option selected.
    // Unlike the theme dialog, nothing is recreated here.
    if (showLangDialog.value) {
        ChoiceDialog(stringResource(R.string.app_lang), listOf("العربية", "English"),
            uiState.value.language, { showLangDialog.value = false }) { profileViewModel.setLanguage(it) }
    }
    if (showAboutDialog.value) {
        TextDialog(stringResource(R.string.about_us), stringResource(R.string.about_us_text), showAboutDialog)
    }
    if (showPrivacyDialog.value) {
        TextDialog(stringResource(R.string.privacy_policy), stringResource(R.string.privacy_policy_text), showPrivacyDialog)
    }
    // The delete dialog gathers the password and shows the last error under the field; an empty
    // error string shows no error line.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { if (!deleting.value) showDeleteConfirm.value = false },
            title = { Text(stringResource(R.string.confirm_delete_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.confirm_delete_msg))
                    // The field only stores text into deletePassword. The confirm button,
                    // DeleteAccountButton, receives the same deleting, password, dialog and error
                    // holders, so whatever it writes to them shows up in this dialog on the next
                    // recomposition.
                    OutlinedTextField(
                        value = deletePassword.value,
                        onValueChange = { deletePassword.value = it },
                        label = { Text(stringResource(R.string.password_label)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true
                    )
                    if (deleteError.value.isNotEmpty()) Text(deleteError.value, color = VibrantRed, fontSize = 12.sp)
                }
            },
            confirmButton = { DeleteAccountButton(authViewModel, onLogout, deleting, deletePassword, showDeleteConfirm, deleteError).Content() },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }

    // Scaffold provides the snackbar host and the inner padding; the list's own 16 dp content
    // padding and spacing apply on top of it.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = AppColors.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Items are composed in this fixed order. Each item class is built with its inputs and
            // rendered through Content() or invoke(), whichever it exposes.
            item { with(ProfileHeaderItem(user, onEditProfile)) { Content() } }
            // The wallet item gets the view model and the State holder rather than a snapshot,
            // alongside the user data read at the top.
            item { with(WalletCardItem(user, profileViewModel, onWallet, uiState)) { invoke() } }
            item { with(VipStatusItem(user, onSubscriptionPlans)) { invoke() } }
            item { with(ReferralStatsItem(user)) { invoke() } }
            item {
                // Spends 50 points for 30 days of VIP; the result comes back as the view model's message.
                TextButton(onClick = { profileViewModel.redeemVip() }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.redeem_points_msg), color = AppColors.primaryLight)
                }
            }
            item { with(ReferralCopyItem(user, context, profileViewModel)) { invoke() } }
            item { with(InviteLinkItem(user, context)) { invoke() } }
            item { with(SettingsGroupItem(onEditProfile, onChangePassword)) { invoke() } }
            item {
                // This item receives showThemeDialog and showLangDialog, the holders that gate the
                // theme and language dialogs above.
                with(ProfileScreenPreferencesItem(onPaperTrading, onPriceAlerts, onTradingJournal, onChatRoom,
                    onRiskCalculator, onMarketSessions, onLocalPrices, profileViewModel, uiState,
                    showThemeDialog, showLangDialog)) { invoke() }
            }
            // Receives the about and privacy flags that gate the two TextDialogs above.
            item { with(ProfileScreenAboutItem(showAboutDialog, showPrivacyDialog)) { invoke() } }
            item { with(SupportSettingsItem(context)) { Content() } }
            item { with(LogoutItem(onLogout)) { Content() } }
            // Receives showDeleteConfirm, the flag that gates the delete dialog above; the
            // password and error holders are not passed here.
            item { with(DeleteAccountItem(showDeleteConfirm)) { Content() } }
        }
    }
}

/**
 * Single-choice list dialog. Tapping a row or its radio calls onSelect with that option and then
 * onDismiss, so every choice is applied and then closes the dialog, while the Close button only
 * dismisses. The selected radio is the option equal to selected: with options [A, B] and selected
 * B, only B's radio is on.
 */
@Composable
private fun ChoiceDialog(title: String, options: List<String>, selected: String, onDismiss: () -> Unit, onSelect: (String) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                options.forEach { option ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onSelect(option); onDismiss() }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = option == selected, onClick = { onSelect(option); onDismiss() })
                        Text(option)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } }
    )
}

/**
 * Read-only dialog that closes itself by clearing the passed flag on both the outside tap and the
 * OK button, so callers only need to set the flag to true.
 */
@Composable
private fun TextDialog(title: String, text: String, show: MutableState<Boolean>) {
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.ok)) } }
    )
}

/**
 * Avatar circle with the first letter, then name and email, then an edit button at the row's end.
 */
@Composable
fun ProfileHeader(name: String, email: String, onEditProfile: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(56.dp).background(AppColors.primary, CircleShape), contentAlignment = Alignment.Center) {
            // take(1) on an empty name gives an empty string, so the circle is then blank instead
            // of failing. Kotlin's uppercase is locale-independent, so a name starting with 'm'
            // shows 'M'.
            Text(name.take(1).uppercase(), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take the leftover width and keeps the edit button pinned
        // to the end.
        Column(Modifier.weight(1f)) {
            Text(name, color = AppColors.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Text(email, color = Color.Gray, fontSize = 12.sp)
        }
        IconButton(onClick = onEditProfile) {
            Icon(Icons.Default.Edit, stringResource(R.string.edit_profile), tint = AppColors.onSurface)
        }
    }
}

/**
 * The whole card is clickable for onClick, while the inner IconButton consumes its own taps, so
 * toggling visibility does not also fire onClick.
 */
@Composable
fun WalletCard(totalBalance: Double, isBalanceVisible: Boolean, onToggleVisibility: () -> Unit, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        color = AppColors.primary
    ) {
        Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.total_balance), color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                // Locale.US keeps the grouping comma and decimal point fixed whatever the device
                // language, so 1234.5 renders as $1,234.50; when hidden, a fixed bullet string
                // replaces the amount.
                Text(
                    if (isBalanceVisible) String.format(Locale.US, "$%,.2f", totalBalance) else "••••••",
                    color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black
                )
            }
            IconButton(onClick = onToggleVisibility) {
                Icon(if (isBalanceVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff, null, tint = Color.White)
            }
        }
    }
}

/**
 * The accent is gold when isUltimateActive and green otherwise, and it colours the border, the
 * status label and the manage button alike.
 */
@Composable
fun VipStatusCard(planNameAr: String, vipUntil: Long, isUltimateActive: Boolean, onSubscriptionPlansRequested: () -> Unit) {
    val accent = if (isUltimateActive) ThemeGold else ThemeGreen
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(20.dp), AppColors.surface, border = BorderStroke(1.dp, accent)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.vip_active), color = accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(planNameAr, color = AppColors.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Black)
                // vipUntil is epoch milliseconds, as Date expects. Zero or a negative value hides
                // the expiry line, and the date is formatted in the device time zone with a fixed
                // dd/MM/yyyy pattern.
                if (vipUntil > 0L) {
                    Text(
                        stringResource(R.string.vip_expiry) + ": " + SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date(vipUntil)),
                        color = Color.Gray, fontSize = 11.sp
                    )
                }
            }
            TextButton(onClick = onSubscriptionPlansRequested) { Text(stringResource(R.string.manage_membership), color = accent) }
        }
    }
}

/**
 * Gold-bordered offer card whose only action calls the subscription-plans callback it is given,
 * the same kind of callback VipStatusCard takes.
 */
@Composable
fun VipUpgradeCard(onSubscriptionPlansRequested: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(20.dp), AppColors.surface, border = BorderStroke(1.dp, ThemeGold)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.vip_membership), color = ThemeGold, fontSize = 16.sp, fontWeight = FontWeight.Black)
                Text(stringResource(R.string.vip_offer_msg), color = Color.Gray, fontSize = 12.sp)
            }
            Button(onClick = onSubscriptionPlansRequested) { Text(stringResource(R.string.upgrade_vip)) }
        }
    }
}

/**
 * Builds two tiles from label/value pairs, points first and referrals second. Each tile's
 * weight(1f) splits the row into equal halves.
 */
@Composable
fun ReferralStatsRow(totalPoints: Int, totalReferrals: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        listOf(stringResource(R.string.my_points) to totalPoints, stringResource(R.string.referrals) to totalReferrals).forEach { (label, value) ->
            Surface(Modifier.weight(1f), RoundedCornerShape(16.dp), AppColors.surface) {
                Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(value.toString(), color = AppColors.onSurface, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    Text(label, color = Color.Gray, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * Shows the referral code with a copy icon; the copying itself is left to onCopy.
 */
@Composable
fun ReferralCard(referralCode: String, onCopy: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), AppColors.surface) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.referral_code), color = Color.Gray, fontSize = 12.sp)
                Text(referralCode, color = AppColors.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Black)
            }
            IconButton(onClick = onCopy) { Icon(Icons.Default.ContentCopy, null, tint = AppColors.primaryLight) }
        }
    }
}

/**
 * Full-width outlined button with a share icon and a fixed label text; the share action is left to
 * onClick.
 */
@Composable
fun InviteLinkButton(onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Icon(Icons.Default.Share, null)
        Spacer(Modifier.width(8.dp))
        Text("شارك رابط الدعوة")
    }
}

/**
 * Titled card whose content lambda runs in a ColumnScope, so callers can stack SettingsItem and
 * SettingsToggleItem rows and use Column-only modifiers.
 */
@Composable
fun SettingsGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = Color.Gray, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
        Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), AppColors.surface) {
            Column(Modifier.padding(vertical = 4.dp), content = content)
        }
    }
}

/**
 * The whole row is the click target. The trailing arrow is auto-mirrored, so it flips when the
 * layout direction is right-to-left.
 */
@Composable
fun SettingsItem(title: String, icon: ImageVector, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, tint = AppColors.primaryLight)
        Spacer(Modifier.width(12.dp))
        Text(title, color = AppColors.onSurface, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null, tint = Color.Gray)
    }
}

/**
 * Unlike SettingsItem, the row itself is not clickable and only the Switch reports changes.
 * isChecked must come from state that the caller updates in onCheckedChange, or the switch will
 * not move.
 */
@Composable
fun SettingsToggleItem(title: String, icon: ImageVector, isChecked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = AppColors.primaryLight)
        Spacer(Modifier.width(12.dp))
        Text(title, color = AppColors.onSurface, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(checked = isChecked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Calls onLogout directly on tap, with no confirmation step; the border, icon and text all use
 * VibrantRed.
 */
@Composable
fun LogoutButton(onLogout: () -> Unit) {
    OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), border = BorderStroke(1.dp, VibrantRed)) {
        Icon(Icons.AutoMirrored.Filled.Logout, null, tint = VibrantRed)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.logout), color = VibrantRed)
    }
}

/** Opens a support link (https or mailto); with no app to handle it, a toast says so. */
fun openSupportContact(context: Context, uri: String) {
    // Only ActivityNotFoundException is caught. A URI that no installed app can view shows the
    // toast, and any other exception from startActivity propagates to the caller.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, context.getString(R.string.support_app_unavailable), Toast.LENGTH_SHORT).show()
    }
}
