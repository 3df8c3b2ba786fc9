package com.example.technoprofit.data.remote

data class Thumbnail(val url: String?)
