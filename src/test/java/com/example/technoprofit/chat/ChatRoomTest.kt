/*
 * Runs ChatViewModel and ChatRepository against the shared database, with several view models open
 * at once, each built for a different signed-in user. enter creates or signs in an account, writes
 * its users node with name and plan, and builds a view model. idle pumps the Robolectric main
 * looper so listener callbacks reach every open model. The tests cover sending, editing, deleting,
 * pinning, muting, the new-message stream that delivers each message once, and paging in the chat
 * screen.
 */
package com.example.technoprofit.chat

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.runComposeUiTest
import com.example.technoprofit.data.model.chat.ChatMessage
import com.example.technoprofit.data.model.chat.ChatRole
import com.example.technoprofit.data.repository.ChatRepository
import com.example.technoprofit.ui.screens.chat.ChatScreen
import com.example.technoprofit.ui.screens.chat.ChatViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatRoomTest {
    private val auth get() = FirebaseAuth.getInstance()

    @Before fun setUp() {
        FirebaseDatabase.resetForTests()
        auth.reset()
    }

    /** Signs the account in (creating it first) and opens the chat room as that user. */
    private fun enter(email: String, name: String, plan: String = "BASIC"): ChatViewModel {
        runBlocking {
            // Creating an account fails when the address is already registered, so entering the
            // same user again falls back to signing in. Either way that account becomes the
            // current user.
            val uid = try {
                auth.createUserWithEmailAndPassword(email, "secret123").await().user!!.uid
            } catch (e: Exception) {
                auth.signInWithEmailAndPassword(email, "secret123").await().user!!.uid
            }
            // updateChildren refreshes name, email and planType while keeping any other fields
            // already on the node.
            FirebaseDatabase.getInstance().getReference("users/$uid").updateChildren(mapOf("uid" to uid, "name" to name, "email" to email, "planType" to plan)).await()
        }
        // The model is built only after sign-in so that it starts as that user. idle then lets its
        // first loads arrive.
        return ChatViewModel().also { idle() }
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    private fun ChatViewModel.texts() = uiState.value.messages.map { "${it.userName}: ${it.text}" }

    @Test fun twoAccountsExchangeMessagesAndSeeEditAndDeleteLabels() {
        val alice = enter("alice@app.example", "Alice")
        alice.sendMessage("hello bob")
        idle()
        val bob = enter("bob@app.example", "Bob", plan = "PRO") // VIP: no 3 s throttle
        assertEquals(listOf("Alice: hello bob"), bob.texts())
        bob.sendMessage("hi alice")
        idle()
        // Alice's model was built before Bob sent, so seeing his message shows that it receives
        // live updates and not a single load.
        assertEquals(listOf("Alice: hello bob", "Bob: hi alice"), alice.texts())

        val own = bob.uiState.value.messages.last()
        // While a message is set as editing, sendMessage rewrites that message instead of adding a
        // new one. The other side sees the new text with isEdited set.
        bob.setEditing(own)
        bob.sendMessage("hi alice!")
        idle()
        val edited = alice.uiState.value.messages.last()
        assertEquals("hi alice!", edited.text)
        assertTrue(edited.isEdited)

        // A deleted message stays in the list and is flagged isDeleted.
        bob.deleteMessage(own.id)
        idle()
        assertTrue(alice.uiState.value.messages.last().isDeleted)
    }

    @Test fun ownerPinsUnpinsAndMutesAUser() {
        val bob = enter("bob@app.example", "Bob")
        bob.sendMessage("first")
        idle()
        val owner = enter("owner@app.example", "Owner")
        // enter writes no role, yet this account comes out as ADMIN.
        assertEquals(ChatRole.ADMIN, owner.uiState.value.currentUserRole)
        val msg = owner.uiState.value.messages.single()

        owner.pinMessage(msg)
        idle()
        assertEquals("first", bob.uiState.value.pinnedMessage?.text)
        owner.unpinMessage()
        idle()
        assertNull(bob.uiState.value.pinnedMessage)

        // After the mute, a fresh model for the muted user gets an error on send, and the list
        // still holds only the first message.
        owner.muteUser(msg.userId, 60)
        idle()
        enter("bob@app.example", "Bob").also { it.sendMessage("spam") ; idle() }.let { muted ->
            assertNotNull(muted.uiState.value.error)
            assertEquals(listOf("Bob: first"), muted.texts())
        }
    }

    @Test fun newMessagesObserverDeliversEachMessageOnce() {
        val repository = ChatRepository()
        val seen = mutableListOf<String>()
        // Dispatchers.Unconfined runs the collector in place, so each emission is appended as soon
        // as it arrives.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { repository.observeNewMessages(0L).collect { seen += it.text } }
        runBlocking { repository.sendMessage(ChatMessage(text = "one")) }
        idle()
        runBlocking { repository.sendMessage(ChatMessage(text = "two")) }
        idle()
        job.cancel()
        // Each text appears exactly once, even though the observer stays attached across both
        // sends.
        assertEquals(listOf("one", "two"), seen)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test fun olderPagesStayInViewAndInTheListWhenANewMessageArrives() = runComposeUiTest {
        val messages = FirebaseDatabase.getInstance().getReference("chat_messages")
        val base = System.currentTimeMillis() - 1_000_000
        // Writes 200 messages one second apart, keyed m000 to m199 in timestamp order, all older
        // than the current time.
        messages.setValue((0 until 200).associate { "m%03d".format(it) to mapOf("userId" to "u1", "userName" to "Bob", "text" to "msg $it", "timestamp" to base + it * 1000L) })
        val alice = enter("alice@app.example", "Alice")
        setContent { ChatScreen(alice, onBack = {}) }
        waitForIdle()
        // Only the newest messages are shown at first, so msg 199 is on screen.
        onNodeWithText("msg 199").assertIsDisplayed()

        onNode(hasScrollToIndexAction()).performScrollToIndex(0) // the oldest loaded page is reached: the next one loads
        waitForIdle()
        assertEquals(200, alice.uiState.value.messages.size)
        // After the older page loads, the list holds all 200 messages and the view stays among the
        // older ones, with the newest off screen.
        onNodeWithText("msg 199").assertDoesNotExist()

        messages.child("m200").setValue(mapOf("userId" to "u1", "userName" to "Bob", "text" to "fresh", "timestamp" to System.currentTimeMillis()))
        waitForIdle()
        // The new message is appended without dropping older pages: the first entry is still msg
        // 0, the count becomes 201, and the new message is shown.
        assertEquals(listOf("Bob: msg 0", "Bob: fresh"), alice.texts().let { listOf(it.first(), it.last()) })
        assertEquals(201, alice.uiState.value.messages.size)
        onNodeWithText("fresh").assertIsDisplayed()
    }
}
