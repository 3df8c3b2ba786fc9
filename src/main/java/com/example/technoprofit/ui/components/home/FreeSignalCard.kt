package com.example.technoprofit.ui.components.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.R
import com.example.technoprofit.ui.theme.SuccessGreen

/** Shown in place of the latest signal while there is none. */
@Composable
fun FreeSignalCard() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, SuccessGreen.copy(alpha = 0.35f))
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.free_signals), color = SuccessGreen, fontSize = 16.sp, fontWeight = FontWeight.Black)
            Text("لا توجد إشارة حالياً، ستظهر هنا الإشارة القادمة فور نشرها.", color = Color.Gray, fontSize = 12.sp)
        }
    }
}
