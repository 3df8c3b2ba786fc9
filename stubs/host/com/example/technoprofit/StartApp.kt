// The start command (README, "Start the app"); not a test: surefire leaves out **/StartApp*.
// It plays the host: starts the HTTP stand-in (optional prices), optionally seeds the Database
// stand-in from a JSON file and creates a signed-in user in the Auth stand-in, launches MainActivity
// under Robolectric (optionally on a route), lets the splash finish, types and clicks by text,
// prints the texts on the screen and writes a PNG of it.
// Options (-Dstart.X=...): user, password, name, verified (default true), onboarded (default true),
// route, type ("label=value|..."), click ("text|..."), prices ("XAU=2350.5,BTC=..."), rates
// ("EGP=50,SAR=3.75"), youtube (JSON file of playlists and channels), data (JSON file merged into
// the database root after the sign-in, "$uid" standing for the user's uid), qualifiers (e.g. "+h2600dp"
// for a taller window), png (default target/start.png).
package com.example.technoprofit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.stubs.HttpStandIn
import com.google.firebase.database.FirebaseDatabase
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-hdpi")
class StartApp {
    private fun opt(key: String) = System.getProperty("start.$key")?.takeIf { it.isNotBlank() }
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun start() {
        AppHost.reset(context)
        HttpStandIn.start()
        // Frames at 60 Hz of the clock that settle() advances: unpaused, Robolectric's Choreographer
        // moves the clock on by itself for each frame, so an endless animation never lets it idle.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
        opt("prices")?.split(',')?.forEach { HttpStandIn.setPrice(it.substringBefore('=').trim(), it.substringAfter('=').toDouble()) }
        opt("rates")?.split(',')?.associate { it.substringBefore('=').trim() to it.substringAfter('=').toDouble() }?.let { HttpStandIn.setRates(it) }
        opt("youtube")?.let { youTube(JSONObject(File(it).readText())) }
        val uid = opt("user")?.let {
            AppHost.signIn(context, it, opt("password") ?: "secret123", opt("name") ?: "متداول",
                opt("verified") != "false", opt("onboarded") != "false").uid
        }
        opt("data")?.let { FirebaseDatabase.getInstance().reference.updateChildren(toMap(JSONObject(File(it).readText().replace("\$uid", uid.orEmpty())))) }
        opt("qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        val controller = Robolectric.buildActivity(MainActivity::class.java, AppHost.launchIntent(context, opt("route"))).setup()
        settle(4000)
        // the controller's current activity: a theme choice creates it again
        fun root(): View = controller.get().window.decorView
        opt("type")?.split('|')?.forEach { step ->
            holder(root(), step.substringBefore('='), SemanticsActions.SetText).action!!(AnnotatedString(step.substringAfter('=')))
            settle(300)
        }
        // Unpaused from here: an activity created again (a theme choice) must get its first frame
        // while the looper idles, before Robolectric gives it the window focus.
        ShadowChoreographer.setPaused(false)
        settle(50)
        opt("click")?.split('|')?.forEach { text ->
            holder(root(), text, SemanticsActions.OnClick).action!!()
            settle(2000)
        }

        val root = root()
        println("---- screen texts ----")
        texts(root).forEach { println(it) }
        val png = File(opt("png") ?: "target/start.png").absoluteFile
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: $png ----")
        HttpStandIn.stop()
    }

    /** {"playlists": {id: {"title", "videos": [{"id", "title", "duration", "channelTitle"}]}},
     *  "channels": {handle: {"title", "uploads": playlist id}}} into the HTTP stand-in. */
    private fun youTube(json: JSONObject) {
        json.optJSONObject("playlists")?.let { playlists ->
            playlists.keys().forEach { id ->
                val videos = playlists.getJSONObject(id).getJSONArray("videos").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
                HttpStandIn.setPlaylist(id, playlists.getJSONObject(id).getString("title"), videos.map {
                    HttpStandIn.Video(it.getString("id"), it.getString("title"), it.getString("duration"), it.optString("channelTitle"))
                })
            }
        }
        json.optJSONObject("channels")?.let { channels -> channels.keys().forEach { HttpStandIn.setChannel(it, channels.getJSONObject(it).getString("title"), channels.getJSONObject(it).getString("uploads")) } }
    }

    /** Runs the main looper for [ms] of clock time and as much real time (coroutine delays and
     *  background threads run on real time). */
    private fun settle(ms: Long) {
        val looper = ShadowLooper.shadowMainLooper()
        fun advanceTo(t: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(maxOf(0, t - SystemClock.uptimeMillis())))
        repeat((ms / 50).toInt()) {
            val end = SystemClock.uptimeMillis() + 50
            // Task by task, not idleFor: unpaused, each frame of an endless animation moves the clock
            // on and asks for the next one at once, so the looper would never be idle.
            while (looper.nextScheduledTaskTime.toMillis() in 1..end) {
                advanceTo(looper.nextScheduledTaskTime.toMillis())
                looper.runOneTask()
            }
            advanceTo(end)
            Thread.sleep(50)
        }
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The nodes of every window: the activity's and those of its dialogs. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun nodes(root: View): List<SemanticsNode> {
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { walk(it) }
        val windows = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
        // laid out first: a click's new screen is composed, but its nodes come with the next layout pass
        return (listOf(root) + (windows - root)).flatMap { composeRoots(it) }
            .onEach { it.measureAndLayoutForTest() }.flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun label(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ") + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString(" ")

    private fun texts(root: View) = nodes(root).map { label(it) }.filter { it.isNotBlank() }

    private fun find(root: View, text: String): SemanticsNode =
        nodes(root).firstOrNull { label(it) == text } ?: nodes(root).firstOrNull { text in label(it) }
            ?: error("no node with text \"$text\"; on screen: ${texts(root)}")

    /** The action [key] of the node showing [text] or of its nearest ancestor that has it. */
    private fun <T> holder(root: View, text: String, key: SemanticsPropertyKey<T>): T {
        var node: SemanticsNode? = find(root, text)
        while (node != null && key !in node.config) node = node.parent
        return checkNotNull(node) { "nothing holding \"$text\" has ${key.name}" }.config[key]
    }

    private fun toMap(o: JSONObject): Map<String, Any?> = o.keys().asSequence().associateWith { toValue(o.get(it)) }
    private fun toValue(v: Any?): Any? = when (v) {
        is JSONObject -> toMap(v)
        is JSONArray -> (0 until v.length()).map { toValue(v.get(it)) }
        JSONObject.NULL -> null
        else -> v
    }
}
