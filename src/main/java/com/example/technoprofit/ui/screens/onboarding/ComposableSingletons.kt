/*
 * Holds four fixed text labels as composable lambdas with a RowScope receiver, so each fits a
 * Row-based content slot such as a button's. As object properties, each lambda is built once and
 * reused across recompositions.
 */
package com.example.technoprofit.ui.screens.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {
    /**
     * Gray, default-size text, styled like laterLabel.
     */
    val skipLabel: @Composable RowScope.() -> Unit =
        {
            Text("تخطي", color = Color.Gray)
        }

    val nextLabel: @Composable RowScope.() -> Unit =
        {
            Text("التالي", fontWeight = FontWeight.Black, fontSize = 16.sp)
        }

    val startSuggestedCourseLabel: @Composable RowScope.() -> Unit =
        {
            Text("ابدأ الدورة المقترحة لي 🎓", fontWeight = FontWeight.Black, fontSize = 16.sp)
        }

    val laterLabel: @Composable RowScope.() -> Unit =
        {
            Text("لاحقاً، خذني للرئيسية", color = Color.Gray)
        }
}
