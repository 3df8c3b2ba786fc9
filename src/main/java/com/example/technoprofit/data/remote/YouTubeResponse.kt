/*
 * Holds a list of items and an optional, default-null page token.
 */
package com.example.technoprofit.data.remote

data class YouTubeResponse<T>(
    val items: List<T>,
    val nextPageToken: String? = null
)
