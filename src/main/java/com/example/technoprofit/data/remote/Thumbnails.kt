/*
 * Holds optional thumbnail sizes parsed by Gson; any absent size stays null.
 */
package com.example.technoprofit.data.remote

import com.google.gson.annotations.SerializedName

data class Thumbnails(
    val high: Thumbnail? = null,
    val medium: Thumbnail? = null,
    @SerializedName("default") val default: Thumbnail? = null
)
