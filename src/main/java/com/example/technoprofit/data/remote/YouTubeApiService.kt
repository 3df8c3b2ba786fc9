package com.example.technoprofit.data.remote

import retrofit2.http.GET
import retrofit2.http.Query

interface YouTubeApiService {
    @GET("playlists")
    suspend fun getPlaylistsByIds(
        @Query("id") ids: String,
        @Query("key") key: String,
        @Query("part") part: String = "snippet",
        @Query("maxResults") maxResults: Int = 50
    ): YouTubeResponse<Playlist>

    @GET("playlistItems")
    suspend fun getPlaylistItems(
        @Query("playlistId") playlistId: String,
        @Query("maxResults") maxResults: Int,
        @Query("key") key: String,
        @Query("pageToken") pageToken: String? = null,
        @Query("part") part: String = "snippet,contentDetails"
    ): YouTubeResponse<PlaylistItem>

    @GET("videos")
    suspend fun getVideoDetails(
        @Query("id") id: String,
        @Query("key") key: String,
        @Query("part") part: String = "snippet,contentDetails"
    ): YouTubeResponse<Video>

    @GET("channels")
    suspend fun getChannelDetails(
        @Query("forHandle") forHandle: String,
        @Query("key") key: String,
        @Query("part") part: String = "snippet,contentDetails"
    ): YouTubeResponse<Channel>
}
