/*
 * Wraps LogoutButton as a lazy-list item, passing the logout callback straight through.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LogoutItem(
    private val onLogout: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        LogoutButton(onLogout)
    }
}
