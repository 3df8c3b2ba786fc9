package com.example.technoprofit.data.remote

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** One-shot text generation through AiProxy (system instruction + one user turn). */
object GeminiTextClient {
    private const val TAG = "TP_MARKET_AI"
    private const val MODEL = "gemini-3.6-flash"

    /**
     * execute() blocks on Dispatchers.IO. The read timeout caps how long a single reply can take.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .build()

    suspend fun generate(system: String, user: String): String = withContext(Dispatchers.IO) {
        val requestJson = JSONObject().apply {
            put("systemInstruction", JSONObject().apply {
                put("role", "system")
                put("parts", JSONArray().put(JSONObject().put("text", system)))
            })
            put("contents", JSONArray().put(JSONObject().apply {
                put("role", "user")
                put("parts", JSONArray().put(JSONObject().put("text", user)))
            }))
        }
        try {
            post(requestJson)
        } catch (e: GeminiApiException) {
            throw Exception(AiProxy.errorMessage(e.code), e)
        }
    }

    /** Posts [requestJson] to AiProxy and returns the reply text; must run off the main thread. */
    internal fun post(requestJson: JSONObject, model: String = MODEL): String {
            val url = AiProxy.url(model)
            Log.d(TAG, "Calling Gemini model: $model")
            
            val builder = Request.Builder()
                .url(url)
                .addHeader("Authorization", AiProxy.authHeader())
                .addHeader("Content-Type", "application/json")

            val requestBody =
                requestJson.toString().toRequestBody("application/json".toMediaType())

            val request = builder.post(requestBody).build()

            // use() closes the response. Any non-2xx code becomes GeminiApiException, carrying the
            // code and body for the error mapping.
            return client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                Log.d(TAG, "HTTP ${response.code}")

                if (!response.isSuccessful) {
                    Log.e(TAG, "Gemini API error:")
                    Log.e(TAG, body)
                    throw GeminiApiException(response.code, body)
                }
                parseGeminiResponseText(body)
            }
    }

    /**
     * Only the first candidate is read. Its non-blank text parts are trimmed and joined with no
     * separator.
     */
    internal fun parseGeminiResponseText(body: String): String {
        val json = JSONObject(body)
        val candidates = json.optJSONArray("candidates")

        if (candidates == null || candidates.length() == 0) {
            throw Exception("Gemini returned no candidates")
        }

        val candidate = candidates.getJSONObject(0)

        // finishReason is only logged, so a reply cut short by the token limit is still returned.
        val finishReason = candidate.optString("finishReason")
        Log.d(TAG, "Finish reason: $finishReason")

        val content = candidate.optJSONObject("content")
            ?: throw Exception("Gemini response has no content")

        val parts = content.optJSONArray("parts")
        if (parts == null || parts.length() == 0) {
            throw Exception("Gemini response has no parts")
        }

        return buildString {
            for (i in 0 until parts.length()) {
                val part = parts.optJSONObject(i) ?: continue
                val text = part.optString("text").trim()

                if (text.isNotEmpty()) {
                    append(text)
                }
            }
        }.trim().ifEmpty {
            throw Exception("Gemini returned empty response")
        }.also {
            Log.d(TAG, "AI response received successfully")
        }
    }

    internal class GeminiApiException(val code: Int, val responseBody: String) :
        Exception("Gemini API Error $code: $responseBody")
}
