/*
 * Lazy-list item that shows the user's name and email in ProfileHeader and forwards the
 * edit-profile callback unchanged.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.technoprofit.data.model.UserData

internal class ProfileHeaderItem(
    private val user: UserData,
    private val onEditProfile: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        ProfileHeader(user.name, user.email, onEditProfile)
    }
}
