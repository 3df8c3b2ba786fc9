/*
 * Builds the academy course list by reading playlist configs from Firebase, fetching each
 * playlist's titles and videos from the YouTube Data API, and caching the result as JSON in
 * SharedPreferences. loadCourses drives the flow: readConfig, then either the cache or
 * fetchFromYouTube, which calls fetchLessons per playlist and formatDuration per video. The cache
 * is stored with its save time and a config signature, so loadCourses can reject entries that are
 * old or that were built from different courses.
 */
package com.example.technoprofit.data.remote

import android.content.Context
import android.content.SharedPreferences
import com.example.technoprofit.BuildConfig
import com.example.technoprofit.data.model.AcademyLesson
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

class AcademyRepository(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val apiKey = BuildConfig.YOUTUBE_API_KEY
    /**
     * Each request is capped by a 10 s connect timeout and a 15 s read timeout, and Gson maps the
     * JSON responses onto the service's response types.
     */
    private val api = Retrofit.Builder()
        .baseUrl("https://www.googleapis.com/youtube/v3/")
        .client(OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(YouTubeApiService::class.java)

    suspend fun loadCourses(forceRefresh: Boolean = false): List<AcademyCourse> = withContext(Dispatchers.IO) {
        val configs = readConfig()
        // The cache is only valid for the same course configuration it was built from
        val signature = configs.joinToString("|") { "${it.playlistId}:${it.title}" }
        val cache = readCache()
        // The cache is reused only when the stored signature matches and it is younger than
        // CACHE_TTL_MS; a missing save time reads as 0, so the entry counts as expired.
        val validCache = cache != null && prefs.getString(KEY_SIGNATURE, null) == signature &&
            System.currentTimeMillis() - prefs.getLong(KEY_TIME, 0L) < CACHE_TTL_MS
        if (!forceRefresh && validCache) return@withContext cache!!
        try {
            if (apiKey.isBlank()) throw MissingYouTubeKeyException()
            fetchFromYouTube(configs).also { saveCache(it, signature) }
        } catch (exception: Exception) {
            // Any failure, including a missing key, falls back to the cache even when it is
            // expired or its signature differs; the exception is rethrown only when there is no
            // cache.
            cache ?: throw exception
        }
    }

    private suspend fun readConfig(): List<AcademyCourseConfig> {
        // The Firebase read is limited to 5 seconds, and both a timeout and an error give null. An
        // empty result also falls back to DEFAULT_COURSES, as do entries with a blank playlistId,
        // which are filtered out.
        val result = withTimeoutOrNull(5000) {
            runCatching {
                FirebaseDatabase.getInstance().getReference("app_config/academy_courses").get().await()
                    .children.mapNotNull { it.getValue(AcademyCourseConfig::class.java) }
                    .filter { it.playlistId.isNotBlank() }
            }.getOrNull()
        }
        return result?.takeIf { it.isNotEmpty() } ?: DEFAULT_COURSES
    }

    private suspend fun fetchFromYouTube(configs: List<AcademyCourseConfig>): List<AcademyCourse> {
        // All playlists are looked up in one request. The fetched title is used only when the
        // config title is blank, and a playlist missing from the response gets an empty title.
        val titles = api.getPlaylistsByIds(ids = configs.joinToString(",") { it.playlistId }, key = apiKey)
            .items.associate { it.id to it.snippet.title }
        return configs.map { config ->
            AcademyCourse(config.playlistId, config.title.ifBlank { titles[config.playlistId].orEmpty() }, fetchLessons(config.playlistId))
        }
    }

    private suspend fun fetchLessons(playlistId: String): List<AcademyLesson> {
        val ids = mutableListOf<String>()
        var page: String? = null
        do {
            val response = api.getPlaylistItems(playlistId = playlistId, maxResults = 50, key = apiKey, pageToken = page)
            ids.addAll(response.items.mapNotNull { it.contentDetails?.videoId })
            page = response.nextPageToken
        } while (page != null && ids.size < MAX_LESSONS_PER_COURSE)
        val videos = buildList {
            // Details are requested in batches of at most 50 distinct ids. Lessons keep playlist
            // order, duplicates still appear, and videos with no details returned are dropped.
            ids.distinct().chunked(50).forEach { chunk ->
                addAll(api.getVideoDetails(id = chunk.joinToString(","), key = apiKey).items)
            }
        }.associateBy { it.id }
        return ids.mapNotNull { id ->
            val video = videos[id] ?: return@mapNotNull null
            AcademyLesson(
                id = id,
                title = video.snippet.title,
                duration = formatDuration(video.contentDetails?.duration.orEmpty()),
                thumbnailUrl = video.snippet.thumbnails?.high?.url
                    ?: video.snippet.thumbnails?.medium?.url
                    ?: "https://img.youtube.com/vi/$id/hqdefault.jpg",
                videoUrl = "https://www.youtube.com/watch?v=$id&list=$playlistId"
            )
        }
    }

    private fun formatDuration(iso: String): String {
        // For example, "PT1H2M5S" gives "1:02:05", "PT4M7S" gives "4:07" and "PT" alone gives
        // "0:00"; a value with days or any other shape gives "".
        val match = Regex("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matchEntire(iso) ?: return ""
        val hours = match.groupValues[1].toIntOrNull() ?: 0
        val minutes = match.groupValues[2].toIntOrNull() ?: 0
        val seconds = match.groupValues[3].toIntOrNull() ?: 0
        return if (hours > 0) "%d:%02d:%02d".format(Locale.US, hours, minutes, seconds)
        else "%d:%02d".format(Locale.US, minutes, seconds)
    }

    /**
     * A parse failure returns null, so a corrupt cache behaves like no cache.
     */
    private fun readCache() = runCatching {
        prefs.getString(KEY_JSON, null)?.let { gson.fromJson(it, Array<AcademyCourse>::class.java)?.toList() }
    }.getOrNull()

    private fun saveCache(courses: List<AcademyCourse>, signature: String) = prefs.edit()
        .putString(KEY_JSON, gson.toJson(courses)).putLong(KEY_TIME, System.currentTimeMillis())
        .putString(KEY_SIGNATURE, signature).apply()

    companion object {
        private const val PREFS = "academy_cache"
        private const val KEY_JSON = "courses_json"
        private const val KEY_TIME = "saved_at"
        private const val KEY_SIGNATURE = "config_signature"
        // 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
        private const val CACHE_TTL_MS = 6 * 60 * 60 * 1000L
        private const val MAX_LESSONS_PER_COURSE = 200
        val DEFAULT_COURSES = listOf(
            AcademyCourseConfig("PLEqWNLNehBIM"),
            AcademyCourseConfig("PLAqVpq8HBisg")
        )

        // A list= query parameter wins, so "watch?v=a&list=AB_c-1" gives "AB_c-1". Otherwise the
        // whole trimmed input must be 10 or more letters, digits, underscores or dashes; anything
        // else, including blank input, gives null.
        fun extractPlaylistId(input: String): String? {
            val value = input.trim()
            if (value.isEmpty()) return null
            Regex("[?&]list=([A-Za-z0-9_-]+)").find(value)?.let { return it.groupValues[1] }
            return value.takeIf { it.matches(Regex("^[A-Za-z0-9_-]{10,}$")) }
        }
    }
}
