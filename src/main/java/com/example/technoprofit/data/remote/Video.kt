/*
 * Combines a video id with its parsed snippet and content details.
 */
package com.example.technoprofit.data.remote

data class Video(
    val id: String,
    val snippet: VideoSnippet,
    val contentDetails: VideoContentDetails
)
