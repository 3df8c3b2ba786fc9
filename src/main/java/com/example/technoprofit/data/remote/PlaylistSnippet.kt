package com.example.technoprofit.data.remote

data class PlaylistSnippet(val title: String)
