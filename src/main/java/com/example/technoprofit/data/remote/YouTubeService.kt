/*
 * Suspending lookups of channel videos by handle or by video ids.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.YoutubeVideo

interface YouTubeService {
    suspend fun getLatestLongVideo(channelHandle: String): YoutubeVideo?
    suspend fun getLatestShorts(channelHandle: String): List<YoutubeVideo>
    suspend fun getVideosByIds(videoIds: List<String>): List<YoutubeVideo>
    /**
     * Returns both groups together, and its longVideo may be null.
     */
    suspend fun getHomeVideos(channelHandle: String): YouTubeHomeVideos
}
