/*
 * Draws the label of a promotion button inside a row, choosing the text and colour from the
 * account flags passed in at construction.
 */
package com.example.technoprofit.ui.components.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.technoprofit.R

internal class VipPromotionButtonContent(
    private val isVip: Boolean,
    private val isUltimate: Boolean,
    private val primaryColor: Color,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // VIP accounts get a fixed literal that is not localized, while everyone else gets the
        // go_premium string resource.
        val text = if (isVip) "حسابك مفعل بالكامل ✨" else stringResource(R.string.go_premium)
        Text(
            text = text,
            fontWeight = FontWeight.Black,
            fontSize = 14.sp,
            color =
                when {
                    // Ultimate is checked first, so it gets black text even when isVip is also
                    // true; non-VIP accounts fall back to primaryColor.
                    isUltimate -> Color.Black
                    isVip -> Color.White
                    else -> primaryColor
                },
        )
    }
}
