// TEMPORARY (shell branch): stands for GoldWidgetUpdater (excluded until MarketSnapshotFetcher
// compiles) so MainActivity compiles; delete this file when widget/GoldWidgetUpdater.kt is in the build.
package com.example.technoprofit.widget

import android.content.Context

object GoldWidgetUpdater { fun refreshNow(context: Context) {} }
