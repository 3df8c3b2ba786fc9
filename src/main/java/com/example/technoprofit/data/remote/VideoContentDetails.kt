/*
 * Carries a video's duration as the raw string from the response.
 */
package com.example.technoprofit.data.remote

data class VideoContentDetails(
    val duration: String
)
