/*
 * Retrofit call fetching the XAU/USD quote with the key in a header.
 */
package com.example.technoprofit.data.remote

import retrofit2.http.GET
import retrofit2.http.Header

interface GoldPriceApiService {
    @GET("XAU/USD")
    suspend fun getGoldPrice(@Header("x-access-token") apiKey: String): GoldApiResponse
}
