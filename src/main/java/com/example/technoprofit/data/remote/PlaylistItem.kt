/*
 * Pairs a playlist item's snippet with its content details as one value.
 */
package com.example.technoprofit.data.remote

data class PlaylistItem(val snippet: PlaylistItemSnippet, val contentDetails: PlaylistItemContentDetails)
