package com.example.technoprofit.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.technoprofit.data.model.YoutubeVideo
import com.example.technoprofit.ui.components.home.ShortsSection
import com.example.technoprofit.ui.motion.staggeredAppear

/** Content of the shorts list item; tapping a video opens it on YouTube. */
internal fun shortsItem(
    appearedItems: Set<String>,
    context: Context,
    latestShorts: State<List<YoutubeVideo>>,
    homeUiState: State<HomeUiState>
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.staggeredAppear("home_item_9", 9, appearedItems),
        contentAlignment = Alignment.TopStart
    ) {
        // Reading the shorts list inside the lambda makes the section recompose on new videos. The
        // captured context is reused for every video tap.
        ShortsSection(
            shorts = latestShorts.value,
            contentUnavailable = homeUiState.value.isVideoContentUnavailable(),
            onOpenVideo = { url -> openYouTubeVideo(context, url) }
        )
    }
}
