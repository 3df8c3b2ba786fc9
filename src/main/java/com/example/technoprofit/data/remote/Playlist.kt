/*
 * Immutable value pairing a playlist id with its snippet; equality compares both.
 */
package com.example.technoprofit.data.remote

data class Playlist(val id: String, val snippet: PlaylistSnippet)
