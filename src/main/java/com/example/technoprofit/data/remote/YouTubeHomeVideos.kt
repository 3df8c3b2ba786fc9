/*
 * Pairs one optional long video with a list of shorts.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.YoutubeVideo

data class YouTubeHomeVideos(
    val longVideo: YoutubeVideo?,
    val shorts: List<YoutubeVideo>
)
