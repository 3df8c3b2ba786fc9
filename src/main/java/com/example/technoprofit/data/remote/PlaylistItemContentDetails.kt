/*
 * Holds the single video id string carried in a playlist item's content details.
 */
package com.example.technoprofit.data.remote

data class PlaylistItemContentDetails(val videoId: String)
