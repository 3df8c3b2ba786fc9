/*
 * Tests chart analysis: a verified user with a set number of AI credits selects a small PNG chart.
 * Starting the analysis either shows the gateway's result and takes one credit, or, with no
 * credits, refuses at once with an error and leaves the stored credits alone. modelWithChart does
 * the shared setup and must run before startAnalysis.
 */
package com.example.technoprofit.ui.screens.ai

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.stubs.HttpStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AiAnalysisTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseDatabase.getInstance()

    @Before fun setUp() {
        FirebaseDatabase.resetForTests(); FirebaseAuth.getInstance().reset(); HttpStandIn.clear(); HttpStandIn.start()
    }

    private fun modelWithChart(credits: Int): Pair<String, AiAnalysisViewModel> {
        val uid = signInVerified()
        // Replaces the whole user node with only credits and a name.
        db.getReference("users/$uid").setValue(mapOf("aiCredits" to credits, "name" to "Sara"))
        val model = AiAnalysisViewModel()
        // Credits load from the database; waiting keeps later checks from reading the initial
        // state.
        waitFor { model.uiState.value.credits == credits }
        val chart = File(app.cacheDir, "chart.png")
        // A blank 64×48 PNG in the cache dir serves as the chart image.
        chart.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        model.selectImage(Uri.fromFile(chart))
        return uid to model
    }

    @Test fun analysisShowsTheGatewayResultAndTakesOneCredit() {
        val (uid, model) = modelWithChart(credits = 3)
        model.startAnalysis(app)
        waitFor { !model.uiState.value.isAnalyzing && model.uiState.value.analysisResult != null }

        val state = model.uiState.value
        assertNull(state.errorMessage)
        assertTrue(state.analysisResult!!.summary, state.analysisResult!!.summary.contains("XAUUSD"))
        // 3 credits minus one analysis.
        assertEquals(2, state.credits)
        assertEquals(2L, db.getReference("users/$uid/aiCredits").get().result.value)
    }

    @Test fun withoutCreditsTheAnalysisDoesNotStart() {
        val (uid, model) = modelWithChart(credits = 0)
        model.startAnalysis(app)

        // Checked with no wait, so startAnalysis sets the refusal before it returns.
        assertEquals("رصيدك غير كافٍ، يرجى الحصول على نقاط إضافية.", model.uiState.value.errorMessage)
        assertEquals(false, model.uiState.value.isAnalyzing)
        assertEquals(0L, db.getReference("users/$uid/aiCredits").get().result.value)
    }
}
