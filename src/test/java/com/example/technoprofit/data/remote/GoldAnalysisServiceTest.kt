/*
 * Publishes one gold analysis through GoldAnalysisService and reads it back. The preview keeps its
 * title and gets a positive createdAt, while the details return Locked. resetDatabase clears the
 * shared database after the test so the record does not leak into other tests.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.GoldAnalysisDetails
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoldAnalysisServiceTest {
    @After
    fun resetDatabase() = FirebaseDatabase.resetForTests()

    @Test
    fun publishedAnalysisReadsBackWhileDetailsStayLockedWithoutVipPlan() = runBlocking {
        val service = GoldAnalysisService()
        val id = service.publish(
            GoldAnalysisPreview(title = "XAU daily"),
            GoldAnalysisDetails(mainScenario = "Buy above 2300")
        )

        val preview = service.getPreview(id)
        assertEquals("XAU daily", preview?.title)
        assertTrue(preview!!.createdAt > 0)
        assertEquals(GoldDetailsResult.Locked, service.getDetails(id))
    }
}
