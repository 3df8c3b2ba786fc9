/*
 * Lets the user change the display name and closes itself once the save succeeds. The field starts
 * from the current user's name, and the button sends the trimmed name. An effect keyed on the
 * collected authState watches for Success. AccountFormScaffold gives this screen and the password
 * screen the same top bar and padded column.
 */
package com.example.technoprofit.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.technoprofit.R
import com.example.technoprofit.ui.screens.auth.AuthButton
import com.example.technoprofit.ui.screens.auth.AuthField
import com.example.technoprofit.ui.screens.auth.AuthState
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.theme.DangerRed

@Composable
fun EditProfileScreen(authViewModel: AuthViewModel, onBack: () -> Unit) {
    val authState by authViewModel.authState.collectAsState()
    // Seeded once from the current user, or empty when there is no user or no name; later changes
    // to currentUser do not overwrite what was typed.
    var name by remember { mutableStateOf(authViewModel.currentUser.value?.displayName ?: "") }
    // Set on the first press and never cleared here, it keeps a Success or Error left in the
    // shared state by another screen from closing this one or showing as its error.
    var submitted by remember { mutableStateOf(false) }

    // updateName ends in Success once the new name is saved.
    LaunchedEffect(authState) {
        // The effect restarts on every new authState, and only a Success after this screen's own
        // submit closes it; resetState is called first, then onBack.
        if (submitted && authState is AuthState.Success) {
            authViewModel.resetState()
            onBack()
        }
    }

    AccountFormScaffold(stringResource(R.string.edit_profile), onBack) {
        Text(stringResource(R.string.edit_profile_info), color = Color.Gray)
        AuthField(name, { name = it }, stringResource(R.string.new_name_label))
        if (submitted) (authState as? AuthState.Error)?.let { Text(it.message, color = DangerRed) }
        AuthButton(stringResource(R.string.save_changes), authState is AuthState.Loading) {
            submitted = true
            // Leading and trailing spaces are dropped, so "  ab " is sent as "ab".
            authViewModel.updateName(name.trim())
        }
    }
}

/** Top bar with back and a padded column: the frame of the edit-profile and password screens. */
@Composable
internal fun AccountFormScaffold(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The scaffold's inner padding is applied before the 24 dp inset so the content clears the top
    // bar, and children are spaced 14 dp apart.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { BackIconButton(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) { content() }
    }
}
