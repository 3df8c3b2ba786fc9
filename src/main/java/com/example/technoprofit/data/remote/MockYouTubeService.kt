/*
 * Stands in for a real YouTube client by returning fixed sample videos after artificial delays, so
 * callers get predictable data with no network access. Channel handles are accepted but never
 * read. getHomeVideos builds its result from the other two methods, and getVideosByIds filters the
 * same fixed lists. No state persists between calls, so every call returns equal data and any call
 * order works.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.YoutubeVideo
import kotlinx.coroutines.delay

class MockYouTubeService : YouTubeService {
    override suspend fun getLatestLongVideo(channelHandle: String): YoutubeVideo {
        // delay suspends the coroutine instead of blocking the thread, which mimics network
        // latency.
        delay(800)
        return YoutubeVideo(
            id = "long_video_1",
            title = "استراتيجية SMC الكاملة للمبتدئين - شرح عملي خطوة بخطوة",
            thumbnailUrl = "https://img.youtube.com/vi/dQw4w9WgXcQ/maxresdefault.jpg",
            videoUrl = "https://www.youtube.com/watch?v=dQw4w9WgXcQ",
            duration = "12:45",
            channelName = "Techno Profit"
        )
    }

    override suspend fun getLatestShorts(channelHandle: String): List<YoutubeVideo> {
        delay(1200)
        return listOf(
            YoutubeVideo(
                id = "short_1",
                title = "كيف تحدد الاتجاه في 3 دقائق",
                thumbnailUrl = "https://img.youtube.com/vi/dQw4w9WgXcQ/hqdefault.jpg",
                videoUrl = "https://youtube.com/shorts/short_1",
                duration = "0:58",
                channelName = "Techno Profit"
            ),
            YoutubeVideo(
                id = "short_2",
                title = "أسرار مناطق السيولة التي لا يخبرك عنها أحد",
                thumbnailUrl = "https://img.youtube.com/vi/dQw4w9WgXcQ/hqdefault.jpg",
                videoUrl = "https://youtube.com/shorts/short_2",
                duration = "0:45",
                channelName = "Techno Profit"
            ),
            YoutubeVideo(
                id = "short_3",
                title = "طريقة التداول مع FVG",
                thumbnailUrl = "https://img.youtube.com/vi/dQw4w9WgXcQ/hqdefault.jpg",
                videoUrl = "https://youtube.com/shorts/short_3",
                duration = "0:55",
                channelName = "Techno Profit"
            ),
            YoutubeVideo(
                id = "short_4",
                title = "أفضل وقت لتداول الذهب",
                thumbnailUrl = "https://img.youtube.com/vi/dQw4w9WgXcQ/hqdefault.jpg",
                videoUrl = "https://youtube.com/shorts/short_4",
                duration = "1:00",
                channelName = "Techno Profit"
            )
        )
    }

    /**
     * The two calls run one after the other, so this waits about 800 + 1200 = 2000 ms in total.
     */
    override suspend fun getHomeVideos(channelHandle: String): YouTubeHomeVideos {
        return YouTubeHomeVideos(
            longVideo = getLatestLongVideo(channelHandle),
            shorts = getLatestShorts(channelHandle)
        )
    }

    override suspend fun getVideosByIds(videoIds: List<String>): List<YoutubeVideo> {
        // The channel handle is ignored, so an empty string is enough here. The output keeps the
        // fixed long-then-shorts order, not the order of videoIds, and duplicate ids in videoIds
        // are not duplicated. Unknown ids match nothing. For example, ["short_2", "long_video_1",
        // "x"] yields long_video_1 then short_2.
        return (listOf(getLatestLongVideo("")) + getLatestShorts(""))
            .filterNotNull()
            .filter { it.id in videoIds }
    }
}
