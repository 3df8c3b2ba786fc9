// Stand-in for the outside HTTP services the app calls with fixed https URLs: api.gold-api.com
// (prices), api.exchangerate-api.com (FX rates), the YouTube Data API v3 on www.googleapis.com,
// the AI gateway of AiProxy (Gemini-style generateContent, Firebase ID token checked) and the push
// webhook (any other host under .example; posts are recorded). One MockWebServer on this machine;
// start() makes it the JVM's HTTPS proxy (CONNECT tunnel) and makes the JVM trust its certificate,
// so the app's URLs stay unchanged. Only the tests and the start command call start().
package com.example.technoprofit.stubs

import com.google.firebase.auth.FirebaseAuth
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

object HttpStandIn {
    data class Video(val id: String, val title: String, val duration: String, val channelTitle: String = "")
    data class WebhookPost(val url: String, val body: String)

    private class Quote(val price: Double, val previousClose: Double)
    private class Playlist(val title: String, val videos: List<Video>)

    private val quotes = ConcurrentHashMap<String, Quote>()
    private val usdRates = ConcurrentHashMap<String, Double>()
    private val channels = ConcurrentHashMap<String, Pair<String, String>>()
    private val playlists = ConcurrentHashMap<String, Playlist>()
    val webhookPosts: MutableList<WebhookPost> = CopyOnWriteArrayList()
    @Volatile var webhookStatus = 200

    private val hosts = listOf("api.gold-api.com", "api.exchangerate-api.com", "www.googleapis.com", "ai-gateway.example", "*.example")
    private var server: MockWebServer? = null
    private var previousSelector: ProxySelector? = null

    /** Quote of [symbol] (gold-api symbol: XAU, XAG, BTC, EURUSD, ...); change is against [previousClose]. */
    fun setPrice(symbol: String, price: Double, previousClose: Double = price) {
        quotes[symbol.uppercase()] = Quote(price, previousClose)
    }

    /** Units of each currency per 1 USD; other bases are derived from these. */
    fun setRates(perUsd: Map<String, Double>) {
        usdRates.clear(); usdRates.putAll(perUsd); usdRates["USD"] = 1.0
    }

    fun setPlaylist(id: String, title: String, videos: List<Video>) {
        playlists[id] = Playlist(title, videos)
    }

    /** A channel found by its handle (with or without "@"), whose uploads are the playlist [uploadsPlaylistId]. */
    fun setChannel(handle: String, title: String, uploadsPlaylistId: String) {
        channels[handle.removePrefix("@").lowercase()] = title to uploadsPlaylistId
    }

    fun clear() {
        quotes.clear(); usdRates.clear(); channels.clear(); playlists.clear(); webhookPosts.clear(); webhookStatus = 200
    }

    @Synchronized
    fun start() {
        if (server != null) return
        val root = HeldCertificate.Builder().certificateAuthority(0).commonName("HttpStandIn CA").build()
        val leaf = HeldCertificate.Builder().signedBy(root).commonName("HttpStandIn")
            .apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
        // OkHttp builds its trust manager from the default TrustManagerFactory, which reads this store.
        val store = File.createTempFile("http-stand-in", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stand-in", root.certificate) }
            .let { keyStore -> store.outputStream().use { keyStore.store(it, PASSWORD.toCharArray()) } }
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        val client = HandshakeCertificates.Builder().addTrustedCertificate(root.certificate).build()
        SSLContext.setDefault(client.sslContext())
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory())

        val mock = MockWebServer()
        mock.useHttps(HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate).build().sslSocketFactory(), true)
        mock.protocolNegotiationEnabled = false
        mock.dispatcher = Router
        mock.start(InetAddress.getLoopbackAddress(), 0)
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), mock.port))
        previousSelector = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                listOf(if (uri.host in setOf("localhost", "127.0.0.1", "[::1]")) Proxy.NO_PROXY else proxy)

            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        server = mock
    }

    @Synchronized
    fun stop() {
        val mock = server ?: return
        ProxySelector.setDefault(previousSelector)
        mock.shutdown()
        server = null
    }

    private object Router : Dispatcher() {
        /** Every connection starts with a CONNECT; TLS begins after its answer. */
        override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.method == "CONNECT") return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders()
            val host = request.getHeader("Host").orEmpty().substringBefore(':')
            val url = "https://$host${request.path}".toHttpUrl()
            return when (host) {
                "api.gold-api.com" -> goldPrice(url)
                "api.exchangerate-api.com" -> exchangeRates(url)
                "www.googleapis.com" -> youTube(url)
                "ai-gateway.example" -> aiGateway(url, request)
                else -> {
                    webhookPosts += WebhookPost(url.toString(), request.body.readUtf8())
                    json(webhookStatus, JSONObject().put("ok", webhookStatus in 200..299).put("received", request.bodySize))
                }
            }
        }
    }

    private fun json(code: Int, body: Any) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private fun error(code: Int, message: String) =
        json(code, JSONObject().put("error", JSONObject().put("code", code).put("message", message)))

    // --- api.gold-api.com/price/{SYMBOL} ---
    private fun goldPrice(url: HttpUrl): MockResponse {
        val symbol = url.pathSegments.takeIf { it.size == 2 && it[0] == "price" }?.get(1)?.uppercase()
        val quote = symbol?.let { quotes[it] } ?: return error(404, "Symbol not found")
        val change = quote.price - quote.previousClose
        return json(200, JSONObject().put("symbol", symbol).put("name", symbol).put("price", quote.price)
            .put("ch", change).put("chp", if (quote.previousClose == 0.0) 0.0 else change / quote.previousClose * 100)
            .put("updatedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(Date())))
    }

    // --- api.exchangerate-api.com/v4/latest/{BASE} ---
    private fun exchangeRates(url: HttpUrl): MockResponse {
        val base = url.pathSegments.takeIf { it.size == 3 && it[0] == "v4" && it[1] == "latest" }?.get(2)?.uppercase()
        val perUsd = base?.let { usdRates[it] } ?: return error(404, "unsupported-code")
        val rates = JSONObject()
        usdRates.toSortedMap().forEach { (code, rate) -> rates.put(code, rate / perUsd) }
        return json(200, JSONObject().put("base", base).put("date", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
            .put("time_last_updated", System.currentTimeMillis() / 1000).put("rates", rates))
    }

    // --- www.googleapis.com/youtube/v3/{channels|playlists|playlistItems|videos} ---
    private fun youTube(url: HttpUrl): MockResponse {
        if (url.queryParameter("key").isNullOrBlank()) return error(403, "The request is missing a valid API key.")
        val ids = url.queryParameter("id")?.split(',')?.map { it.trim() }.orEmpty()
        val items = JSONArray()
        var nextPage: String? = null
        when (url.encodedPath) {
            "/youtube/v3/channels" -> {
                val handle = url.queryParameter("forHandle")?.removePrefix("@")?.lowercase()
                // The channel id is "UC_" followed by the lowered handle, e.g. "UC_gold" for
                // "@Gold", unlike the 24-character ids YouTube gives channels.
                handle?.let { channels[it] }?.let { (title, uploads) ->
                    items.put(JSONObject().put("id", "UC_$handle").put("snippet", JSONObject().put("title", title))
                        .put("contentDetails", JSONObject().put("relatedPlaylists", JSONObject().put("uploads", uploads))))
                }
            }
            "/youtube/v3/playlists" -> ids.forEach { id ->
                val playlist = playlists[id] ?: return@forEach
                items.put(JSONObject().put("id", id).put("snippet", JSONObject().put("title", playlist.title)
                    .put("thumbnails", thumbnails(playlist.videos.firstOrNull()?.id ?: id))))
            }
            "/youtube/v3/playlistItems" -> {
                val playlistId = url.queryParameter("playlistId")
                val videos = playlists[playlistId]?.videos
                    ?: return error(404, "The playlist identified with the request's playlistId parameter cannot be found.")
                // The page token is the offset of the first video as a decimal string, e.g. "5"
                // for the second page at maxResults 5, unlike YouTube's opaque page tokens; a
                // token that is not a number starts again at 0.
                val from = url.queryParameter("pageToken")?.toIntOrNull() ?: 0
                val count = (url.queryParameter("maxResults")?.toIntOrNull() ?: 5).coerceIn(0, 50)
                videos.drop(from).take(count).forEachIndexed { i, video ->
                    items.put(JSONObject().put("id", "$playlistId.${from + i}")
                        .put("snippet", JSONObject().put("title", video.title).put("description", "").put("position", from + i)
                            .put("thumbnails", thumbnails(video.id)).put("resourceId", JSONObject().put("kind", "youtube#video").put("videoId", video.id)))
                        .put("contentDetails", JSONObject().put("videoId", video.id)))
                }
                if (from + count < videos.size) nextPage = (from + count).toString()
            }
            "/youtube/v3/videos" -> ids.take(50).forEach { id ->
                val video = playlists.values.asSequence().flatMap { it.videos }.firstOrNull { it.id == id } ?: return@forEach
                items.put(JSONObject().put("id", id)
                    .put("snippet", JSONObject().put("title", video.title).put("channelTitle", video.channelTitle).put("thumbnails", thumbnails(id)))
                    .put("contentDetails", JSONObject().put("duration", video.duration)))
            }
            else -> return error(404, "Not Found")
        }
        // totalResults counts only the items in this response, e.g. 5 for the first page of a
        // 12-video playlist, unlike YouTube, which reports the size of the whole result set;
        // resultsPerPage is not given either.
        return json(200, JSONObject().put("items", items).put("pageInfo", JSONObject().put("totalResults", items.length()))
            .apply { nextPage?.let { put("nextPageToken", it) } })
    }

    private fun thumbnails(videoId: String) = JSONObject().apply {
        listOf("default" to "default", "medium" to "mqdefault", "high" to "hqdefault").forEach { (size, file) ->
            put(size, JSONObject().put("url", "https://i.ytimg.com/vi/$videoId/$file.jpg"))
        }
    }

    // --- AI gateway: POST {AiProxy.url(model)} with a Gemini generateContent body ---
    private fun aiGateway(url: HttpUrl, request: RecordedRequest): MockResponse {
        val claims = request.getHeader("Authorization")?.removePrefix("Bearer ")
            ?.let { FirebaseAuth.getInstance().verifyIdToken(it) } ?: return error(401, "Invalid or expired ID token")
        if (claims["email_verified"] != true) return error(403, "Email not verified")
        val model = url.queryParameter("model") ?: return error(400, "model is required")
        val body = runCatching { JSONObject(request.body.readUtf8()) }.getOrNull() ?: return error(400, "Invalid JSON body")
        val system = texts(body.optJSONObject("systemInstruction"))
        val contents = body.optJSONArray("contents") ?: JSONArray()
        val user = (contents.length() - 1 downTo 0).map { contents.getJSONObject(it) }
            .firstOrNull { it.optString("role", "user") == "user" }?.let { texts(it) }.orEmpty()
        if (user.isBlank()) return error(400, "contents must hold a user turn")
        // Where Gemini would generate text, the reply here is built from the request alone, and
        // this hash of the whole body drives every enum, number and boolean choice, so a repeated
        // body gets the same answer.
        val seed = body.toString().hashCode()
        // Each fact is the value of a "label: value" line, at most four, e.g. "Asset: XAU" gives
        // "XAU"; with none, the first non-blank user line, cut to 80 characters, is the only fact.
        val facts = facts(user).ifEmpty { listOf(user.lines().first { it.isNotBlank() }.trim().take(80)) }
        val config = body.optJSONObject("generationConfig")
        val schema = config?.optJSONObject("responseSchema")
        val example = "$system\n$user".takeIf { it.contains("JSON", ignoreCase = true) }?.let(::jsonIn)
        // A responseSchema wins, then the first parseable {...} block of the system and user text
        // when either mentions JSON, then a {"text": ...} wrapper for a JSON mime type, else plain
        // text; e.g. a prompt holding JSON {"trend": "up|down", "score": 0} gets "up" or "down"
        // and a whole number from 0 to 100.
        val text = when {
            schema != null -> fromSchema(schema, "", facts, seed).toString()
            example != null -> fill(example, "", facts, seed).toString()
            config?.optString("responseMimeType") == "application/json" -> JSONObject().put("text", plainReply(system, user, facts)).toString()
            else -> plainReply(system, user, facts)
        }
        val part = JSONObject().put("text", text)
        return json(200, JSONObject().put("modelVersion", model)
            .put("candidates", JSONArray().put(JSONObject().put("index", 0).put("finishReason", "STOP")
                .put("content", JSONObject().put("role", "model").put("parts", JSONArray().put(part)))))
            .put("usageMetadata", JSONObject().put("promptTokenCount", (system.length + user.length) / 4).put("candidatesTokenCount", text.length / 4)))
    }

    private fun texts(content: JSONObject?): String {
        val parts = content?.optJSONArray("parts") ?: return ""
        return (0 until parts.length()).mapNotNull { parts.optJSONObject(it)?.optString("text")?.takeIf(String::isNotEmpty) }.joinToString("\n")
    }

    /** Values of "label: value" lines, or of a "label:" line followed by its value line. */
    private fun facts(text: String): List<String> {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        return lines.mapIndexedNotNull { i, line ->
            val value = line.substringAfter(':', "").trim()
            when {
                !line.contains(':') -> null
                value.isNotEmpty() -> value
                else -> lines.getOrNull(i + 1)?.takeIf { !it.contains(':') }
            }
        }.take(4)
    }

    /** The headings a system prompt asks for ("Heading:" lines; in a run of three or more the first
     *  one introduces the rest), each answered from the user's facts; otherwise the user's question
     *  quoted with the instruction's data lines that share a word with it. */
    private fun plainReply(system: String, user: String, facts: List<String>): String {
        val lines = system.lines().map { it.trim().replace(Regex("\\s*\\(.*\\)$"), "") }
        val runs = mutableListOf<MutableList<String>>()
        var previous = -2
        lines.forEachIndexed { i, line ->
            if (line.length !in 2..60 || !line.endsWith(":") || line.startsWith("-")) return@forEachIndexed
            if (previous != i - 1) runs += mutableListOf<String>()
            runs.last() += line
            previous = i
        }
        val headings = runs.flatMap { if (it.size >= 3) it.drop(1) else it }
        // Where a model would write prose, each heading gets one fact in turn, e.g. "Summary:" and
        // "Risk:" lines with facts XAU and 2% give "Summary: XAU" then "Risk: 2%", a blank line
        // apart.
        if (headings.isNotEmpty()) return headings.mapIndexed { i, h -> "$h ${facts[i % facts.size]}" }.joinToString("\n\n")
        val words = user.split(Regex("[\\s\\p{Punct}،؟]+")).filter { it.length >= 3 }
        val data = system.lines().map { it.trim() }
            .filter { line -> line.any(Char::isDigit) && words.any { line.contains(it, ignoreCase = true) } }.take(3)
        return (listOf("«${user.trim()}»") + data).joinToString("\n")
    }

    private fun jsonIn(text: String): JSONObject? {
        var start = text.indexOf('{')
        while (start >= 0) {
            var depth = 0
            for (i in start until text.length) {
                if (text[i] == '{') depth++ else if (text[i] == '}' && --depth == 0) {
                    runCatching { return JSONObject(text.substring(start, i + 1)) }
                    break
                }
            }
            start = text.indexOf('{', start + 1)
        }
        return null
    }

    private fun pick(name: String, seed: Int, size: Int) = Math.floorMod((name.hashCode() * 31) xor seed, size)

    private fun stringValue(name: String, facts: List<String>) = "$name: ${facts.joinToString(" · ")}"

    /** An instance of a JSON schema (Gemini responseSchema subset): strings from the facts, enums and
     *  numbers chosen by a hash of the request. */
    private fun fromSchema(schema: JSONObject, name: String, facts: List<String>, seed: Int): Any {
        val enum = schema.optJSONArray("enum")
        if (enum != null && enum.length() > 0) return enum.get(pick(name, seed, enum.length()))
        return when (schema.optString("type").lowercase()) {
            "object" -> JSONObject().apply {
                val props = schema.optJSONObject("properties") ?: JSONObject()
                props.keys().forEach { put(it, fromSchema(props.getJSONObject(it), it, facts, seed)) }
            }
            "array" -> JSONArray().put(fromSchema(schema.optJSONObject("items") ?: JSONObject().put("type", "string"), name, facts, seed))
            "integer" -> schema.optInt("minimum", 0).let { min -> min + pick(name, seed, schema.optInt("maximum", min + 100) - min + 1) }
            "number" -> schema.optDouble("minimum", 0.0) + pick(name, seed, 10_000) / 100.0
            "boolean" -> pick(name, seed, 2) == 0
            else -> stringValue(name, facts)
        }
    }

    /** The JSON example a prompt shows, filled: "a|b" strings pick one option, other strings come
     *  from the facts, numbers and booleans from a hash of the request. */
    private fun fill(example: Any, name: String, facts: List<String>, seed: Int): Any = when (example) {
        is JSONObject -> JSONObject().apply { example.keys().forEach { put(it, fill(example.get(it), it, facts, seed)) } }
        is JSONArray -> JSONArray().apply { for (i in 0 until example.length()) put(fill(example.get(i), name, facts, seed)) }
        is String -> example.split('|').takeIf { it.size > 1 }?.let { it[pick(name, seed, it.size)].trim() } ?: stringValue(name, facts)
        is Int, is Long -> pick(name, seed, 101)
        is Number -> pick(name, seed, 10_000) / 100.0
        is Boolean -> pick(name, seed, 2) == 0
        else -> example
    }

    private const val PASSWORD = "stand-in"
}
