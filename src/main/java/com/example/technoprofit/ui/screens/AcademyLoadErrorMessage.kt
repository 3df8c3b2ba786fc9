/*
 * Shows the load error text with a retry that calls load(true) on the view model; the lambda is
 * remembered per view model, so recomposition reuses it.
 */
package com.example.technoprofit.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

@Composable
internal fun LazyItemScope.AcademyLoadErrorMessage(academyViewModel: AcademyViewModel) {
    AcademyMessage(
        stringResource(R.string.academy_load_error),
        remember(academyViewModel) { { academyViewModel.load(true) } },
    )
}
