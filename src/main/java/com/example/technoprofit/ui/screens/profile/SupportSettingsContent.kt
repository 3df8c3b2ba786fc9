/*
 * Three support rows inside a column, each handing one contact target and the given context to
 * openSupportContact. Each click lambda is remembered per context, so a recomposition with the
 * same context reuses it.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

internal class SupportSettingsContent(
    private val context: Context,
) {
    @Composable
    fun ColumnScope.Content() {
        SettingsItem(
            title = stringResource(R.string.support_whatsapp),
            icon = Icons.AutoMirrored.Filled.Chat,
            onClick = remember(context) {
                { openSupportContact(context, "https://wa.me/10000000000") }
            },
        )
        // This follows the first row's pattern; only the title, icon and target differ.
        SettingsItem(
            title = stringResource(R.string.support_telegram),
            icon = Icons.AutoMirrored.Filled.Send,
            onClick = remember(context) {
                { openSupportContact(context, "https://t.me/example_support") }
            },
        )
        // This target uses a mailto scheme instead of a web link, so openSupportContact receives
        // both kinds of URI.
        SettingsItem(
            title = stringResource(R.string.support_email),
            icon = Icons.Default.Email,
            onClick = remember(context) {
                { openSupportContact(context, "mailto:support@support.example") }
            },
        )
    }
}
