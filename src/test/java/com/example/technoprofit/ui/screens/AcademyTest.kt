/*
 * Tests the academy screen: courses are built from YouTube playlists named in app config and
 * fetched through HttpStandIn, and marking a lesson done adds a point and records progress in the
 * database. A second test sets the view model's API key to blank by reflection and reloads,
 * expecting the missing-key message.
 */
package com.example.technoprofit.ui.screens

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.R
import com.example.technoprofit.stubs.HttpStandIn
import com.example.technoprofit.ui.screens.ai.waitFor
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AcademyTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseDatabase.getInstance()

    @Before fun setUp() {
        FirebaseDatabase.resetForTests(); FirebaseAuth.getInstance().reset(); HttpStandIn.clear(); HttpStandIn.start()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun coursesComeFromYouTubeAndMarkingALessonDoneAddsAPoint() {
        // .result reads the task's value directly.
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("learner@tp.example", "secret12").result.user!!.uid
        db.getReference("users/$uid/points").setValue(4)
        // The playlist id read from app config must match the playlist served below.
        db.getReference("app_config/academy_courses/0").setValue(mapOf("playlistId" to "PLgoldBasics01"))
        // The ISO 8601 duration PT4M5S is shown as 4:05.
        HttpStandIn.setPlaylist("PLgoldBasics01", "Gold basics", listOf(HttpStandIn.Video("vid00000001", "What moves gold", "PT4M5S")))

        compose.setContent { AcademyMainScreen() }
        waitForText("What moves gold")
        compose.onNodeWithText("Gold basics").assertExists()
        compose.onNodeWithText("4:05").assertExists()
        compose.onNodeWithText(app.getString(R.string.academy_mark_done)).performClick()

        waitForText("أحسنت! +1 نقطة 🎉")
        // 4 + 1 = 5 after one lesson.
        assertEquals(5L, db.getReference("users/$uid/points").get().result.value)
        // Progress is keyed by the video id.
        assertEquals(true, db.getReference("users/$uid/academyProgress/vid00000001").get().result.exists())
    }

    @Test fun withoutAnApiKeyTheMissingKeyMessageShows() {
        val model = AcademyViewModel(app)
        // Waits for the initial load to end before the key is changed.
        waitFor { !model.state.value.isLoading }
        // A build without YOUTUBE_API_KEY: the repository holds a blank key.
        val repository = AcademyViewModel::class.java.getDeclaredField("repository").apply { isAccessible = true }.get(model)
        repository.javaClass.getDeclaredField("apiKey").apply { isAccessible = true }.set(repository, "")
        // Reloads so the blank key takes effect.
        model.load(true)

        compose.setContent { AcademyMainScreen(model) }
        waitForText(app.getString(R.string.academy_missing_key))
    }
}
