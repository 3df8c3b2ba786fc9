/*
 * Wraps the channel's related playlists in one required field.
 */
package com.example.technoprofit.data.remote

data class ChannelContentDetails(
    val relatedPlaylists: RelatedPlaylists
)
