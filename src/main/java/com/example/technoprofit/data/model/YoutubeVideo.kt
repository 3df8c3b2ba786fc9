/*
 * Describes one video for Gson; each SerializedName key equals its property name, so renaming a
 * property keeps the JSON key.
 */
package com.example.technoprofit.data.model

import com.google.gson.annotations.SerializedName

data class YoutubeVideo(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String,
    @SerializedName("videoUrl") val videoUrl: String,
    @SerializedName("duration") val duration: String = "",
    @SerializedName("channelName") val channelName: String = ""
)
