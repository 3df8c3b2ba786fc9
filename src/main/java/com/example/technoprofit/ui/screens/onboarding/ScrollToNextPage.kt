/*
 * Animates the pager one page forward; callable only from a coroutine.
 */
package com.example.technoprofit.ui.screens.onboarding

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pager: PagerState) {
    pager.animateScrollToPage(pager.currentPage + 1)
}
