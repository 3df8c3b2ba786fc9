/*
 * Lazy-list item that places the support rows under a titled SettingsGroup. SupportSettingsContent
 * is built inside the group's content lambda, so its rows share that column scope.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal class SupportSettingsItem(
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsGroup(
            title = stringResource(R.string.contact_support),
            content = { with(SupportSettingsContent(context)) { Content() } }
        )
    }
}
