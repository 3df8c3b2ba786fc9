/*
 * Groups an item's title, description, thumbnails and resource id; equality compares all four.
 */
package com.example.technoprofit.data.remote

data class PlaylistItemSnippet(
    val title: String,
    val description: String,
    val thumbnails: Thumbnails,
    val resourceId: ResourceId
)
