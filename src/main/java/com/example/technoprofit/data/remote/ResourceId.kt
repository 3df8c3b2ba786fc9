/*
 * Wraps one video id string; PlaylistItemSnippet carries it as its resourceId field.
 */
package com.example.technoprofit.data.remote

data class ResourceId(val videoId: String)
