package com.example.technoprofit.ui.components.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.technoprofit.R
import com.example.technoprofit.data.model.YoutubeVideo

/** Horizontal row of the latest shorts; a tap hands the video's link to onOpenVideo. */
@Composable
fun ShortsSection(
    shorts: List<YoutubeVideo>,
    contentUnavailable: Boolean,
    onOpenVideo: (String) -> Unit
) {
    val context = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.ai_shorts), color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Black)
        if (contentUnavailable) {
            Text(stringResource(R.string.videos_unavailable), color = Color.Gray, fontSize = 13.sp)
        } else {
            val content = remember(shorts, context, onOpenVideo) {
                ShortsItemContent(shorts, context) { video -> onOpenVideo(video.videoUrl) }
            }
            val keyOf = ShortsItemKey({ (it as YoutubeVideo).id }, shorts)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(
                    count = shorts.size,
                    key = { index -> keyOf(index)!! },
                    contentType = ShortsItemContentType(ShortsItemNullContentType, shorts)
                ) { index -> content(this, index) }
            }
        }
    }
}

/** Click handler of one short's card. */
class ShortsVideoClick(
    private val onVideoClick: (YoutubeVideo) -> Unit,
    private val video: YoutubeVideo,
) : () -> Unit {
    override fun invoke() = onVideoClick(video)
}

/** Thumbnail of one short with a play mark and its duration. */
class ShortsVideoContent(
    private val request: ImageRequest,
    private val video: YoutubeVideo,
) {
    @Composable
    operator fun invoke() {
        Box(Modifier.fillMaxSize()) {
            AsyncImage(
                model = request,
                contentDescription = video.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            Icon(Icons.Default.PlayArrow, null, tint = Color.White, modifier = Modifier.align(Alignment.Center))
            if (video.duration.isNotEmpty()) {
                Text(video.duration, color = Color.White, fontSize = 10.sp, modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp))
            }
        }
    }
}
