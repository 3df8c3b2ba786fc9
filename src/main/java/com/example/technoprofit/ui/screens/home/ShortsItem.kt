/*
 * Renders the shorts item of the home list: a Box with the staggeredAppear modifier around
 * ShortsSection, which gets the latest shorts and the video-unavailable flag from HomeUiState. A
 * tapped video's URL is passed with the held Context to openYouTubeVideo.
 */
package com.example.technoprofit.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.technoprofit.data.model.YoutubeVideo
import com.example.technoprofit.ui.components.home.ShortsSection
import com.example.technoprofit.ui.motion.staggeredAppear

/** Content of the shorts list item; tapping a video opens it on YouTube. */
internal class ShortsItem(
    private val appearedItems: MutableSet<String>,
    private val context: Context,
    private val latestShorts: List<YoutubeVideo>,
    private val homeUiState: HomeUiState
) {
    @Composable
    fun Content() {
        Box(
            modifier = Modifier.staggeredAppear("home_item_9", 9, appearedItems),
            contentAlignment = Alignment.TopStart
        ) {
            // The Context is used in this class only by this tap callback.
            ShortsSection(
                shorts = latestShorts,
                contentUnavailable = homeUiState.isVideoContentUnavailable,
                onOpenVideo = { url -> openYouTubeVideo(context, url) }
            )
        }
    }
}
