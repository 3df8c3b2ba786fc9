/*
 * Renders the about section of the profile list as a group with two entries. Tapping an entry only
 * sets one of two shared boolean flags to true, so whatever owns those flags decides what to show
 * and when to clear them.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

class ProfileScreenAboutItem(
    private val showAboutDialog: MutableState<Boolean>,
    private val showPrivacyDialog: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The group header and the first entry both use the about_us string.
        SettingsGroup(stringResource(R.string.about_us)) {
            SettingsItem(stringResource(R.string.about_us), Icons.Filled.Info, { showAboutDialog.value = true })
            SettingsItem(stringResource(R.string.privacy_policy), Icons.Filled.PrivacyTip, { showPrivacyDialog.value = true })
        }
    }
}
