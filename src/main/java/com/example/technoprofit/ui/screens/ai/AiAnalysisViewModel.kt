/*
 * Drives a chart-analysis screen by keeping the user's symbol, timeframe, analysis type, school,
 * chart image, credits and analysis outcome in one StateFlow that the UI observes. An auth-state
 * listener registered at construction reloads the AI credit count whenever the signed-in user
 * changes, and onCleared unregisters it. startAnalysis is the main path: it checks for an image
 * and positive credits, JPEG-encodes the image off the main thread, and calls callGeminiApi.
 * callGeminiApi builds the prompt and a response schema from buildResponseSchema and posts them;
 * processGeminiJsonBody then turns the reply into an AiAnalysisResult. On success one credit is
 * charged and the result is published; any thrown exception becomes an error message.
 */
package com.example.technoprofit.ui.screens.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.technoprofit.data.remote.AiProxy
import com.example.technoprofit.data.remote.FirebaseUserService
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

class AiAnalysisViewModel : ViewModel() {

    /**
     * Long timeouts let a blocking call survive a base64 image upload and slow model generation; a
     * call exceeding them throws, which startAnalysis reports as a failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(90, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    private val userService = FirebaseUserService()
    private val auth = FirebaseAuth.getInstance()

    /**
     * Kept in a field so that onCleared can remove the exact same listener instance it registered.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null

    /**
     * Single source of truth for the screen; every change below goes through update so that
     * concurrent writers each copy the latest snapshot instead of overwriting one another.
     */
    private val _uiState = MutableStateFlow(AiAnalysisUiState())
    val uiState: StateFlow<AiAnalysisUiState> = _uiState.asStateFlow()

    /**
     * Choices offered to the UI; the update functions below store whatever string they receive, so
     * a value outside these lists would still reach the prompt verbatim.
     */
    val symbolOptions = listOf(
        "XAUUSD",
        "EURUSD",
        "GBPUSD",
        "BTCUSDT",
        "ETHUSDT",
        "NAS100",
        "US30"
    )

    /**
     * Each entry is sent to the model exactly as shown, label and value together, for example
     * "(1H) 60".
     */
    val timeframeOptions = listOf(
        "(1m) 1",
        "(5m) 5",
        "(15m) 15",
        "(1H) 60",
        "(4H) 240",
        "(1D) D"
    )

    /**
     * Analysis-type and school labels are likewise inserted into the prompt unchanged.
     */
    val typeOptions = listOf(
        "تحليل شامل",
        "تحديد الاتجاه فقط",
        "نقاط الدخول فقط"
    )

    val schoolOptions = listOf(
        "تجميع كل المدارس",
        "SMC Concepts",
        "ICT Mentorship",
        "Price Action"
    )

    /**
     * Registering in init means credits start loading as soon as the ViewModel exists, with no
     * call needed from the screen.
     */
    init {
        observeAuthState()
    }

    private fun observeAuthState() {
        // Firebase invokes this listener once on registration and again on each sign-in or
        // sign-out, so credits are reloaded for whichever user is current.
        authStateListener = FirebaseAuth.AuthStateListener {
            loadUserCredits()
        }

        authStateListener?.let {
            auth.addAuthStateListener(it)
        }
    }

    private fun loadUserCredits() {
        // With no signed-in user it returns without touching state, so any previously loaded
        // credit count stays shown.
        val uid = auth.currentUser?.uid ?: return

        viewModelScope.launch {
            try {
                val userData = userService.getUserData(uid)
                _uiState.update {
                    // A missing user record counts as zero credits, which makes startAnalysis
                    // refuse to run.
                    it.copy(credits = userData?.aiCredits ?: 0)
                }
            } catch (e: Exception) {
                // Failures are only logged; the credit count keeps its earlier value.
                Log.e("AI_TECH", "loadUserCredits error", e)
            }
        }
    }

    /**
     * Plain setters that the prompt reads later; changing a selection does not clear an existing
     * result.
     */
    fun updateSymbol(symbol: String) {
        _uiState.update {
            it.copy(selectedSymbol = symbol)
        }
    }

    fun updateTimeframe(tf: String) {
        _uiState.update {
            it.copy(selectedTimeframe = tf)
        }
    }

    fun updateAnalysisType(type: String) {
        _uiState.update {
            it.copy(selectedAnalysisType = type)
        }
    }

    fun updateSchool(school: String) {
        _uiState.update {
            it.copy(selectedSchool = school)
        }
    }

    /**
     * Picking a new chart clears the old result and error so that stale output never sits next to
     * a different image.
     */
    fun selectImage(uri: Uri) {
        _uiState.update {
            it.copy(
                selectedImageUri = uri,
                analysisResult = null,
                errorMessage = null,
                diagnosticMessage = "تم اختيار الشارت ✅"
            )
        }
    }

    /**
     * The two guards run synchronously on the caller's thread, so a missing image or empty balance
     * reports an error without launching any work.
     */
    fun startAnalysis(context: Context) {
        val imageUri = _uiState.value.selectedImageUri

        if (imageUri == null) {
            _uiState.update {
                it.copy(errorMessage = "يرجى اختيار صورة الشارت أولاً.")
            }
            return
        }

        // Zero or negative credits block the call; for example, after the last credit is spent the
        // balance is 0 and the next attempt stops here.
        if (_uiState.value.credits <= 0) {
            _uiState.update {
                it.copy(errorMessage = "رصيدك غير كافٍ، يرجى الحصول على نقاط إضافية.")
            }
            return
        }

        // isAnalyzing is set before any I/O so the UI can show progress; both the success and the
        // catch branches reset it to false.
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isAnalyzing = true,
                    errorMessage = null,
                    diagnosticMessage = "جاري تحليل الشارت بواسطة Gemini Flash..."
                )
            }

            try {
                // Opening and decoding the content URI is blocking I/O, so it runs on
                // Dispatchers.IO; a null stream or an undecodable image throws, and the catch
                // below reports it.
                val base64Image = withContext(Dispatchers.IO) {
                    val inputStream = context.contentResolver.openInputStream(imageUri)
                        ?: throw Exception("تعذر فتح صورة الشارت.")

                    // use closes the input stream even if decoding throws.
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                        ?: throw Exception("تعذر قراءة صورة الشارت.")

                    val stream = ByteArrayOutputStream()
                    // Re-encodes at JPEG quality 50 whatever the source format, matching the
                    // image/jpeg type declared in the request.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    // The bitmap's bytes are already in the stream, so its memory is released
                    // before the base64 string is built.
                    bitmap.recycle()

                    // NO_WRAP leaves out line breaks, so the string can be placed directly in the
                    // JSON data field.
                    Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                }

                val apiKey = ""

                // callGeminiApi uses OkHttp's blocking execute, so it must stay off the main
                // thread.
                val analysis = withContext(Dispatchers.IO) {
                    callGeminiApi(base64Image, apiKey)
                }

                // A credit is only charged when the model returned a real summary
                if (analysis.summary != "لا يوجد ملخص") {
                    // Derived from the current state value: 3 credits become 2, and coerceAtLeast
                    // keeps the result at 0 if the balance has already dropped to 0.
                    val newCredits = (_uiState.value.credits - 1).coerceAtLeast(0)
                    val uid = auth.currentUser?.uid

                    // Without a signed-in user only the local count drops; the stored balance is
                    // left unchanged.
                    if (uid != null) {
                        userService.updateAiCredits(uid, newCredits)
                    }

                    _uiState.update {
                        it.copy(credits = newCredits)
                    }
                }

                // Runs whether or not a credit was charged, so a reply without a summary is still
                // shown as a result.
                _uiState.update {
                    it.copy(
                        isAnalyzing = false,
                        analysisResult = analysis,
                        errorMessage = null,
                        diagnosticMessage = "تم التحليل بنجاح بواسطة Gemini ✨"
                    )
                }

            } catch (e: Exception) {
                // Catches decoding, network, HTTP-status and JSON-parsing failures alike and
                // surfaces the exception message to the user.
                Log.e("AI_TECH", "StartAnalysis Error", e)
                _uiState.update {
                    it.copy(
                        isAnalyzing = false,
                        errorMessage = "فشل التحليل: ${e.message}",
                        diagnosticMessage = "حدث خطأ أثناء الاتصال بخدمة Gemini."
                    )
                }
            }
        }
    }

    /**
     * Builds a single generateContent-style request with a text part and an inline image part,
     * posts it synchronously and returns the parsed result, throwing on any non-2xx status.
     */
    private fun callGeminiApi(
        base64Image: String,
        apiKey: String
    ): AiAnalysisResult {

        // Reads the selections at call time, so any change made while encoding is still in
        // progress is what the prompt receives.
        val ui = _uiState.value

        // trimIndent strips the common leading whitespace of the raw string, while the selection
        // values are interpolated before that happens.
        val prompt = """
            
            أنت محلل أسواق محترف ومتخصص في التحليل الفني
            ومدارس Smart Money Concepts (SMC) و ICT و Price Action.
            
            حلل صورة الشارت المرفقة بدقة عالية.
            
            الأصل المالي:
            ${ui.selectedSymbol}
            
            الفريم:
            ${ui.selectedTimeframe}
            
            نوع التحليل:
            ${ui.selectedAnalysisType}
            
            المدرسة:
            ${ui.selectedSchool}
            
            ==================================================
            تعليمات مهمة جداً
            ==================================================
            
            1. حلل الصورة الفعلية فقط.
            
            2. لا تخترع سعراً أو مستوى غير واضح في الصورة.
            
            3. إذا لم يكن مستوى معين واضحاً، اكتب:
               "غير واضح من الصورة".
            
            4. لا تعتبر وجود شمعة واحدة دليلاً كافياً على اتجاه
               قوي.
            
            5. ميّز بين:
               - الاتجاه
               - هيكل السوق
               - السيولة
               - مناطق العرض والطلب
               - Order Blocks
               - Fair Value Gaps
               - BOS
               - CHoCH
               - الدعم والمقاومة
            
            6. إذا لم توجد فرصة تداول واضحة:
               اجعل opportunity = "انتظار".
            
            7. لا تعطِ ثقة وهمية.
            
            8. إدارة المخاطر مهمة جداً.
            
            9. التحليل يجب أن يكون باللغة العربية.
            
            10. لا تكتب أي Markdown.
            
            11. لا تكتب أي شرح خارج JSON.
            
            12. يجب أن يكون الناتج JSON فقط مطابقاً للـschema
                المطلوب من النظام.
            
            ==================================================
            
            قم بإعطاء تحليل احترافي ومختصر لكن مفيد،
            مع التركيز على القرار العملي للمتداول.
            
        """.trimIndent()

        val textPart = JSONObject().apply {
            put("text", prompt)
        }

        val inlineDataPart = JSONObject().apply {
            put("inline_data", JSONObject().apply {
                put("mime_type", "image/jpeg")
                put("data", base64Image)
            })
        }

        // Three top-level keys: a system instruction, one user turn holding the prompt and image,
        // and a generation config that forces JSON output.
        val payload = JSONObject().apply {

            put("systemInstruction", JSONObject().apply {
                put("role", "system")

                put("parts", JSONArray().put(JSONObject().apply {
                    put("text", "أنت محلل أسواق محترف خبير في قراءة الشارتات الفنية.")
                }))
            })

            // Text comes before the image inside a single parts array, so the model receives both
            // in one turn.
            put("contents", JSONArray().put(JSONObject().apply {

                put("role", "user")

                put("parts", JSONArray().apply {
                    put(textPart)
                    put(inlineDataPart)
                })
            }))

            put("generationConfig", JSONObject().apply {

                put("responseMimeType", "application/json")

                // With responseMimeType set to JSON, the schema constrains the keys and enum
                // values that processGeminiJsonBody later reads.
                put("responseSchema", buildResponseSchema())
            })
        }

        // The endpoint and the Authorization header value both come from AiProxy.
        val request = Request.Builder()
            .url(AiProxy.url("gemini-3.6-flash"))
            .addHeader("Authorization", AiProxy.authHeader())
            .addHeader("Content-Type", "application/json")
            .post(
                payload.toString()
                    .toRequestBody("application/json".toMediaType())
            )
            .build()

        // use closes the response, releasing its connection, on both the throwing and the
        // returning path.
        client.newCall(request).execute().use { response ->

            val responseBody = response.body?.string().orEmpty()

            // The body is read before the status check so that the error message and the log can
            // include the server's explanation.
            if (!response.isSuccessful) {

                Log.e("AI_TECH", "Gemini HTTP ${response.code}: $responseBody")

                throw Exception(
                    "Gemini API ${response.code}: $responseBody"
                )
            }

            return processGeminiJsonBody(responseBody)
        }
    }

    /**
     * Walks candidates[0].content.parts[0].text and parses that text as a second JSON document,
     * which must be the schema-shaped analysis. Each missing level throws with its own message.
     */
    private fun processGeminiJsonBody(body: String): AiAnalysisResult {

        if (body.isBlank()) {
            throw Exception("Gemini أعاد استجابة فارغة.")
        }

        // Malformed outer JSON throws JSONException, a subclass of Exception, so startAnalysis
        // catches it too.
        val parsed = JSONObject(body)

        val candidates = parsed.optJSONArray("candidates")
            ?: throw Exception("لم يتم العثور على candidates في استجابة Gemini.")

        if (candidates.length() == 0) {
            throw Exception("Gemini لم يعطِ أي نتيجة.")
        }

        val content = candidates
            .getJSONObject(0)
            .optJSONObject("content")
            ?: throw Exception("استجابة Gemini لا تحتوي على content.")

        val parts = content.optJSONArray("parts")
            ?: throw Exception("استجابة Gemini لا تحتوي على parts.")

        if (parts.length() == 0) {
            throw Exception("استجابة Gemini لا تحتوي على نص.")
        }

        // Only the first part is read; any further parts of the reply are ignored.
        val rawText = parts
            .getJSONObject(0)
            .optString("text", "")

        if (rawText.isBlank()) {
            throw Exception("Gemini أعاد نصاً فارغاً.")
        }

        // The model's text must itself be a JSON object; stray prose or markdown around it makes
        // this throw.
        val json = JSONObject(rawText)

        // Every field has a fallback, so a reply missing keys still yields a full result; the two
        // integer scores become 50 when their key is absent or not numeric.
        return AiAnalysisResult(

            summary = json.optString(
                "summary",
                "لا يوجد ملخص"
            ),

            trend = json.optString(
                "trend",
                "جانبي"
            ),

            trendStrength = json.optInt(
                "trendStrength",
                50
            ),

            marketStructure = json.optString(
                "marketStructure",
                "غير محدد"
            ),

            marketState = json.optString(
                "marketState",
                "مستقر"
            ),

            opportunity = json.optString(
                "opportunity",
                "لا توجد"
            ),

            entryPoints = json.optString(
                "entryPoints",
                "--"
            ),

            stopLoss = json.optString(
                "stopLoss",
                "--"
            ),

            targets = json.optString(
                "targets",
                "--"
            ),

            riskReward = json.optString(
                "riskReward",
                "--"
            ),

            tradeQuality = json.optInt(
                "tradeQuality",
                50
            ),

            liquidity = json.optString(
                "liquidity",
                "--"
            ),

            bosChoch = json.optString(
                "bosChoch",
                "--"
            ),

            orderBlocks = json.optString(
                "orderBlocks",
                "--"
            ),

            fvg = json.optString(
                "fvg",
                "--"
            ),

            supportResistance = json.optString(
                "supportResistance",
                "--"
            ),

            riskManagement = json.optString(
                "riskManagement",
                "--"
            ),

            alternativeScenario = json.optString(
                "alternativeScenario",
                "--"
            ),

            invalidation = json.optString(
                "invalidation",
                "--"
            ),

            detailedAnalysis = json.optString(
                "detailedAnalysis",
                "لم يتم توليد تحليل مفصل"
            ),

            finalDecision = json.optString(
                "finalDecision",
                "انتظار"
            )
        )
    }

    /**
     * Describes the expected reply with 21 properties, all of them required, whose names match the
     * keys processGeminiJsonBody reads.
     */
    private fun buildResponseSchema(): JSONObject {

        return JSONObject().apply {

            put("type", "object")

            put("properties", JSONObject().apply {

                put("summary", JSONObject().apply {
                    put("type", "string")
                })

                put("trend", JSONObject().apply {
                    put("type", "string")

                    // Enum values limit the trend to three fixed labels; opportunity and
                    // finalDecision below share a separate three-value list.
                    put("enum", JSONArray(
                        listOf(
                            "صاعد",
                            "هابط",
                            "عرضي"
                        )
                    ))
                })

                // The 0 to 100 bounds make trendStrength and tradeQuality usable as percentages.
                put("trendStrength", JSONObject().apply {
                    put("type", "integer")
                    put("minimum", 0)
                    put("maximum", 100)
                })

                put("marketStructure", JSONObject().apply {
                    put("type", "string")
                })

                put("marketState", JSONObject().apply {
                    put("type", "string")
                })

                put("opportunity", JSONObject().apply {

                    put("type", "string")

                    put("enum", JSONArray(
                        listOf(
                            "شراء",
                            "بيع",
                            "انتظار"
                        )
                    ))
                })

                put("entryPoints", JSONObject().apply {
                    put("type", "string")
                })

                put("stopLoss", JSONObject().apply {
                    put("type", "string")
                })

                put("targets", JSONObject().apply {
                    put("type", "string")
                })

                put("riskReward", JSONObject().apply {
                    put("type", "string")
                })

                put("tradeQuality", JSONObject().apply {
                    put("type", "integer")
                    put("minimum", 0)
                    put("maximum", 100)
                })

                put("liquidity", JSONObject().apply {
                    put("type", "string")
                })

                put("bosChoch", JSONObject().apply {
                    put("type", "string")
                })

                put("orderBlocks", JSONObject().apply {
                    put("type", "string")
                })

                put("fvg", JSONObject().apply {
                    put("type", "string")
                })

                put("supportResistance", JSONObject().apply {
                    put("type", "string")
                })

                put("riskManagement", JSONObject().apply {
                    put("type", "string")
                })

                put("alternativeScenario", JSONObject().apply {
                    put("type", "string")
                })

                put("invalidation", JSONObject().apply {
                    put("type", "string")
                })

                put("detailedAnalysis", JSONObject().apply {
                    put("type", "string")
                })

                put("finalDecision", JSONObject().apply {

                    put("type", "string")

                    put("enum", JSONArray(
                        listOf(
                            "شراء",
                            "بيع",
                            "انتظار"
                        )
                    ))
                })
            })

            // Listing every property as required asks the model to fill all fields rather than
            // leave some to the parser's fallbacks.
            put("required", JSONArray(
                listOf(
                    "summary",
                    "trend",
                    "trendStrength",
                    "marketStructure",
                    "marketState",
                    "opportunity",
                    "entryPoints",
                    "stopLoss",
                    "targets",
                    "riskReward",
                    "tradeQuality",
                    "liquidity",
                    "bosChoch",
                    "orderBlocks",
                    "fvg",
                    "supportResistance",
                    "riskManagement",
                    "alternativeScenario",
                    "invalidation",
                    "detailedAnalysis",
                    "finalDecision"
                )
            ))
        }
    }

    /**
     * FirebaseAuth is a process-wide singleton, so a listener left registered would keep this
     * ViewModel reachable and keep calling loadUserCredits after the screen is gone.
     */
    override fun onCleared() {
        authStateListener?.let {
            auth.removeAuthStateListener(it)
        }

        // Clearing the field keeps a repeated removal from reaching the auth instance.
        authStateListener = null

        super.onCleared()
    }
}
