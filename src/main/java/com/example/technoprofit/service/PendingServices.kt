// TEMPORARY (shell branch): empty stand-ins for the service objects MainActivity starts, so it
// compiles until the background work (its own issue) writes them; delete a line when its object lands.
package com.example.technoprofit.service

import android.content.Context

object MorningBriefScheduler { fun schedule(context: Context) {} }
object NewsAlerts { fun start(context: Context) {} }
object BroadcastNotificationHelper { fun listenForBroadcasts(context: Context) {} }
