/*
 * Renders one short-video entry as a fixed-width column: a clickable, rounded, bordered card above
 * a title of at most two lines. The caller supplies the video list once and calls invoke per
 * index, so each call reads only items[index]. The Coil image request and the video are passed to
 * ShortsVideoContent, which draws inside the card. A click runs ShortsVideoClick, built from
 * onVideoClick and the video.
 */
package com.example.technoprofit.ui.components.home

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.request.ImageRequest

import com.example.technoprofit.data.model.YoutubeVideo
import com.example.technoprofit.ui.theme.AppColors

class ShortsItemContent(
    private val items: List<YoutubeVideo>,
    private val context: Context,
    private val onVideoClick: (YoutubeVideo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so indices must come from this same list.
        val video = items[index]

        // A new request is built on each recomposition; it asks Coil to decode at 300 by 200
        // pixels and fade the image in once loaded.
        val request =
            ImageRequest.Builder(context)
                .data(video.thumbnailUrl)
                .size(300, 200)
                .crossfade(true)
                .build()

        Column(modifier = Modifier.width(130.dp)) {
            // Keyed on both values, so a new handler is created only when the callback or the
            // video changes.
            Surface(
                onClick = remember(onVideoClick, video) { ShortsVideoClick(onVideoClick, video) },
                modifier =
                    Modifier
                        .height(200.dp)
                        .fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                border =
                    BorderStroke(
                        1.dp,
                        AppColors.onSurface.copy(alpha = 0.05f),
                    ),
            ) {
                // Constructed with the request and video, then invoked at once to emit the card's
                // content.
                ShortsVideoContent(
                    request,
                    video,
                )()
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Titles longer than two lines are cut after the second line.
            Text(
                text = video.title,
                fontWeight = FontWeight.Medium,
                fontSize = 11.sp,
                lineHeight = 16.sp,
                maxLines = 2,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
