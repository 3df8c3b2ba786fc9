/*
 * Fetches a channel's recent uploads from the YouTube Data API v3 through Retrofit, picks one long
 * video and up to fifteen shorts, and also looks up videos by id. The home path resolves the
 * handle to its uploads playlist, reads up to 50 playlist items, then fetches their details in one
 * batched request and maps each to YoutubeVideo. ISO 8601 durations drive both the split, where
 * over 120 seconds counts as long, and the displayed clock text. Every request goes through one
 * OkHttp client with 10-second timeouts and carries the constructor's key.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.YoutubeVideo
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class YouTubeServiceImpl(
    private val apiKey: String
) : YouTubeService {

    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    private val api: YouTubeApiService = Retrofit.Builder()
        .baseUrl("https://www.googleapis.com/youtube/v3/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(YouTubeApiService::class.java)

    /**
     * Each of these two calls runs the whole request chain of getHomeVideos, so calling both
     * performs it twice.
     */
    override suspend fun getLatestLongVideo(channelHandle: String): YoutubeVideo? = getHomeVideos(channelHandle).longVideo

    override suspend fun getLatestShorts(channelHandle: String): List<YoutubeVideo> = getHomeVideos(channelHandle).shorts

    override suspend fun getHomeVideos(channelHandle: String): YouTubeHomeVideos {
        // Videos without a duration are dropped first, so a parsed 0 below can only come from a
        // string the pattern rejects.
        val videos = getRecentVideoDetails(channelHandle).filter { !it.contentDetails?.duration.isNullOrEmpty() }
        // Videos longer than two minutes count as long videos, the rest as shorts
        val longVideo = videos.firstOrNull { parseDurationInSeconds(it.contentDetails?.duration) > 120 } ?: videos.firstOrNull()
        // When no video exceeds 120 seconds, the fallback long video also lands here; a channel
        // with only 45-second uploads shows its newest one in both places.
        val shorts = videos.filter { parseDurationInSeconds(it.contentDetails?.duration) <= 120 }.take(15).map { toDomain(it) }

        return YouTubeHomeVideos(longVideo = longVideo?.let { toDomain(it) }, shorts = shorts)
    }

    private suspend fun getRecentVideoDetails(channelHandle: String): List<Video> {
        val uploadsPlaylistId = getUploadsPlaylistId(channelHandle)

        val playlistResponse = api.getPlaylistItems(
            playlistId = uploadsPlaylistId,
            maxResults = 50,
            key = apiKey
        )

        val playlistItems = playlistResponse.items
        // An empty uploads playlist returns early and skips the details request.
        if (playlistItems.isEmpty()) return emptyList()

        // At most 50 ids are joined, matching maxResults, so one details request covers the whole
        // page.
        val videoIds = playlistItems.joinToString(",") { it.contentDetails.videoId }

        val detailsResponse = api.getVideoDetails(
            id = videoIds,
            key = apiKey
        )

        // Keep the playlist order while dropping items without details
        val detailsById = detailsResponse.items.associateBy { it.id }
        return playlistItems.mapNotNull { item -> detailsById[item.contentDetails.videoId] }
    }

    private suspend fun getUploadsPlaylistId(handle: String): String {
        val channelResponse = api.getChannelDetails(
            forHandle = handle,
            key = apiKey
        )
        // An unknown handle makes first() throw NoSuchElementException, which nothing here
        // catches, so it reaches the caller of getHomeVideos.
        return channelResponse.items.first().contentDetails.relatedPlaylists.uploads
    }

    private fun toDomain(video: Video): YoutubeVideo {
        // Tries medium, then default, then high, and uses an empty string when none is present.
        val thumbnailUrl = video.snippet.thumbnails.medium?.url
            ?: video.snippet.thumbnails.default?.url
            ?: video.snippet.thumbnails.high?.url
            ?: ""
            
        return YoutubeVideo(
            id = video.id,
            title = video.snippet.title,
            thumbnailUrl = thumbnailUrl,
            videoUrl = "https://www.youtube.com/watch?v=${video.id}",
            duration = formatDuration(video.contentDetails?.duration),
            channelName = video.snippet.channelTitle
        )
    }

    // Parses ISO 8601 durations such as "PT1H2M3S"
    private fun parseDurationInSeconds(isoDuration: String?): Int {
        if (isoDuration.isNullOrEmpty()) return 0
        // Only hour, minute and second parts match; "P1DT2H" fails and yields 0, while "PT1H2M3S"
        // gives 3600 + 120 + 3 = 3723.
        val pattern = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?")
        val matcher = pattern.matcher(isoDuration)
        return if (matcher.matches()) {
            val h = matcher.group(1)?.toInt() ?: 0
            val m = matcher.group(2)?.toInt() ?: 0
            val s = matcher.group(3)?.toInt() ?: 0
            h * 3600 + m * 60 + s
        } else {
            0
        }
    }

    // Turns an ISO 8601 duration into "h:mm:ss" or "m:ss"
    private fun formatDuration(isoDuration: String?): String {
        if (isoDuration.isNullOrEmpty()) return ""
        val pattern = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?")
        val matcher = pattern.matcher(isoDuration)
        return if (matcher.matches()) {
            val h = matcher.group(1)
            val m = matcher.group(2) ?: "0"
            val s = matcher.group(3) ?: "0"
            // Minutes are padded only when hours exist: "PT1H5M" becomes "1:05:00", "PT5M7S"
            // becomes "5:07" and "PT45S" becomes "0:45".
            val mStr = if (m.length == 1 && h != null) "0$m" else m
            val sStr = if (s.length == 1) "0$s" else s
            if (h != null) "$h:$mStr:$sStr" else "$mStr:$sStr"
        } else "0:00"
    }
    override suspend fun getVideosByIds(videoIds: List<String>): List<YoutubeVideo> {
        if (videoIds.isEmpty()) return emptyList()

        return try {
            val videoIdsString = videoIds.joinToString(",")
            val response = api.getVideoDetails(
                id = videoIdsString,
                key = apiKey
            )
            
            val detailsMap = response.items.associateBy { it.id }
            
            // Output keeps the order of the requested ids, dropping ids the response lacks or that
            // have no duration.
            videoIds.mapNotNull { id ->
                detailsMap[id]?.let { 
                    if (!it.contentDetails?.duration.isNullOrEmpty()) {
                        toDomain(it)
                    } else null
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working instead of turning it into an empty
            // list in the catch below.
            throw e
        } catch (e: Exception) {
            // Any other failure is printed to stderr and returned as an empty list, so callers see
            // it the same as no matches.
            e.printStackTrace()
            emptyList()
        }
    }
}
