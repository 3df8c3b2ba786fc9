/*
 * Handles news alert broadcasts. The disable action turns alerts off, shows a long toast and
 * dismisses the alert on screen. Any other action reads the XAUUSD live price from Firebase
 * Realtime Database on an IO coroutine and passes it to NewsAlerts.show. The goAsync handle keeps
 * the broadcast open until finish is called.
 */
package com.example.technoprofit.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

class NewsAlertReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "tp.news.DISABLE" -> {
                // Turn off alerts entirely and dismiss the shown alert
                NewsAlerts.setEnabled(context, false)
                Toast.makeText(context, "تم إيقاف تنبيهات الأخبار. يمكنك تفعيلها من التقويم الاقتصادي.", Toast.LENGTH_LONG).show()
                NewsAlerts.dismissShown(context)
            }
            else -> {
                // Use goAsync() to keep the receiver alive during the Firebase fetch
                val pendingResult = goAsync()
                // A new IO scope for each broadcast, so the Firebase await runs off the main
                // thread and onReceive returns at once.
                val scope = CoroutineScope(Dispatchers.IO)
                
                scope.launch {
                    // Fetch the XAUUSD live price once; null on failure or timeout
                    val livePrice = withTimeoutOrNull(6000) {
                        runCatching {
                            val ref = FirebaseDatabase.getInstance().getReference("new_technicals/XAUUSD/1")
                            val snapshot = ref.get().await()
                            val topLevelPrice = snapshot.child("livePrice").value
                            // The top-level livePrice is used first; advancedMetrics/livePrice is
                            // read only when it is null.
                            val price = if (topLevelPrice == null) snapshot.child("advancedMetrics/livePrice").value else topLevelPrice
                            price?.toString()
                        }.getOrNull()
                    }
                    
                    NewsAlerts.show(context, intent, livePrice)
                    pendingResult.finish() // Tell system work is done
                }
            }
        }
    }
}
