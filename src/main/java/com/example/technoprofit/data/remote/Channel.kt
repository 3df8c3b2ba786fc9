/*
 * Holds a channel's id, snippet and content details; all are required.
 */
package com.example.technoprofit.data.remote

data class Channel(
    val id: String,
    val snippet: ChannelSnippet,
    val contentDetails: ChannelContentDetails
)
