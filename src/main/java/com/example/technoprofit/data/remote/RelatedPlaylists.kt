/*
 * Holds the uploads id string in a single-field immutable data class.
 */
package com.example.technoprofit.data.remote

data class RelatedPlaylists(val uploads: String)
