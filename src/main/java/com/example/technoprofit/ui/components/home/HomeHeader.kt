package com.example.technoprofit.ui.components.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.ui.components.TpLogo
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.GoldPrimary

/** Home header: logo (tap for the admin portal), greeting, notifications toggle and the AI button. */
@Composable
fun HomeHeader(
    userName: String,
    notificationsEnabled: Boolean,
    onLogoClick: () -> Unit,
    onNotificationClick: () -> Unit,
    onAiClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TpLogo(size = 44.dp, modifier = Modifier.clickable { onLogoClick() })
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("أهلاً، $userName 👋", color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Text(stringResource(R.string.app_slogan), color = Color.Gray, fontSize = 12.sp)
        }
        IconButton(onClick = onNotificationClick) {
            Icon(
                if (notificationsEnabled) Icons.Default.Notifications else Icons.Default.NotificationsOff,
                contentDescription = stringResource(R.string.notifications),
                tint = if (notificationsEnabled) GoldPrimary else Color.Gray
            )
        }
        IconButton(onClick = onAiClick) {
            Icon(Icons.Default.AutoAwesome, contentDescription = "TP AI", tint = AppColors.primaryLight)
        }
    }
}
