package com.example.technoprofit.data.remote

/**
 * Thrown when the YouTube API key is missing.
 */
class MissingYouTubeKeyException : Exception("YOUTUBE_API_KEY is missing")
