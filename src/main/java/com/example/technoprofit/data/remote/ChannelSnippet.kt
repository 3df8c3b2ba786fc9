package com.example.technoprofit.data.remote

data class ChannelSnippet(val title: String)
