/*
 * Groups a video's title, channel title and its set of thumbnails.
 */
package com.example.technoprofit.data.remote

data class VideoSnippet(
    val title: String,
    val channelTitle: String,
    val thumbnails: Thumbnails
)
