package com.example.technoprofit.ui.screens.ai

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
    val user = auth.createUserWithEmailAndPassword(email, "secret12").result.user!!
    user.sendEmailVerification()
    auth.openVerificationLink(email)
    user.getIdToken(true)
    return user.uid
}

internal fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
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
        FirebaseDatabase.getInstance().getReference("market_prices/XAUUSD/Price").setValue(2412.5)
        val model = ChatViewModel()
        compose.setContent { ChatAssistantScreen("Sara", {}, model) }
        compose.onNodeWithText(app.getString(R.string.ai_greeting)).assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("XAUUSD Price?")
        compose.onNode(hasClickAction() and !hasSetTextAction() and hasAnySibling(hasSetTextAction())).performClick()
        waitFor { model.uiState.value.messages.size == 3 && !model.uiState.value.isTyping }

        val reply = model.uiState.value.messages.last()
        assertTrue(reply.text, !reply.isFromUser && reply.text.contains("2412.5"))
        compose.onNodeWithText(reply.text).assertExists()
    }
}
