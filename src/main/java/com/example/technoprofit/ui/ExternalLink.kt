package com.example.technoprofit.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a URL (video, broker link) with the app the system picks. */
fun openExternalLink(
    context: Context,
    url: String
) {
    val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(url)
    )

    // The system chooses the activity that handles the parsed URL.
    context.startActivity(intent)
}
