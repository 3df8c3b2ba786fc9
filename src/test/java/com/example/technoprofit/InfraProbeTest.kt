package com.example.technoprofit
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
@RunWith(RobolectricTestRunner::class)
class InfraProbeTest {
  @Test fun probe() {
    val c = ApplicationProvider.getApplicationContext<Context>()
    println("PROBE " + c.packageName)
  }
}
