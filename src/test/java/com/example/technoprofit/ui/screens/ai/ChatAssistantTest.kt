/*
 * Holds helpers shared by the AI screen tests: signing in a verified user, polling with the main
 * looper pumped, and running semantics actions directly. It also has a chat test that seeds a gold
 * price, sends a question through the chat screen and expects the reply to quote that price. act
 * serves dialogs under MainActivity, where Compose's idling wait never settles; it finds nodes
 * across all windows and returns the action for the caller to run.
 */
package com.example.technoprofit.ui.screens.ai

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.R
import com.example.technoprofit.stubs.HttpStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Signs in a user whose e-mail is verified, as the AI gateway requires; returns the uid. */
internal fun signInVerified(email: String = "trader@tp.example"): String {
    val auth = FirebaseAuth.getInstance()
    // .result reads the task's value directly.
    val user = auth.createUserWithEmailAndPassword(email, "secret12").result.user!!
    user.sendEmailVerification()
    // Marks this address as verified; getIdToken(true) then forces a new token.
    auth.openVerificationLink(email)
    user.getIdToken(true)
    return user.uid
}

internal fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    // done is checked first, so a condition already met returns without pumping.
    while (!done()) {
        // Throws IllegalStateException with "timed out" after 15 s.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs main-looper tasks due within the next 20 ms.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
        // state written by a coroutine resumed off a frame reaches the composition once applied
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        // Gives other threads time to progress between polls.
        Thread.sleep(20)
    }
}

/** The action [key] of the node showing [text] in any window, or of its nearest ancestor that
 *  has it, run with no wait for Compose's test idling: under MainActivity that never settles
 *  while a dialog with a text field is up. */
internal fun <T : Function<Boolean>> act(text: String, key: SemanticsPropertyKey<AccessibilityAction<T>>): T {
    // Flattens a view tree, each parent before its children.
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    // The unmerged tree, so text on a child is found even when its parent merges its descendants.
    fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { walk(it) }
    val wm = WindowManagerGlobal.getInstance()
    // Compose roots under every window root, dialog windows included.
    var node: SemanticsNode? = wm.viewRootNames.flatMap { views(wm.getRootView(it)) }.filterIsInstance<ViewRootForTest>()
        .flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    // Climbs to the nearest ancestor that carries the action; if none has it, node ends null and
    // !! throws.
    while (node != null && key !in node.config) node = node.parent
    return node!!.config[key].action!!
}

@RunWith(RobolectricTestRunner::class)
class ChatAssistantTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before fun setUp() {
        FirebaseDatabase.resetForTests(); FirebaseAuth.getInstance().reset(); HttpStandIn.clear(); HttpStandIn.start()
    }

    @Test fun aMessageGetsTheAssistantsReplyWithTheAppsPrice() {
        signInVerified()
        // The price the reply must quote.
        FirebaseDatabase.getInstance().getReference("market_prices/XAUUSD/Price").setValue(2412.5)
        val model = ChatViewModel()
        compose.setContent { ChatAssistantScreen("Sara", {}, model) }
        // The greeting shows before anything is sent.
        compose.onNodeWithText(app.getString(R.string.ai_greeting)).assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("XAUUSD Price?")
        // The send button: clickable, not the text field, and a sibling of it.
        compose.onNode(hasClickAction() and !hasSetTextAction() and hasAnySibling(hasSetTextAction())).performClick()
        // Three messages and typing done, so the reply is complete before it is read.
        waitFor { model.uiState.value.messages.size == 3 && !model.uiState.value.isTyping }

        val reply = model.uiState.value.messages.last()
        assertTrue(reply.text, !reply.isFromUser && reply.text.contains("2412.5"))
        compose.onNodeWithText(reply.text).assertExists()
    }
}
