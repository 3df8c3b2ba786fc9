/*
 * Opens a lesson's video in whichever app handles view intents. When the lesson's video URL is
 * blank, it uses a link built from the lesson id instead.
 */
package com.example.technoprofit.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.technoprofit.data.model.AcademyLesson

internal class OpenLessonVideo(
    private val context: Context,
) : (AcademyLesson) -> Unit {
    override fun invoke(lesson: AcademyLesson) {
        try {
            // A URL made only of whitespace counts as blank, so it also falls back to the id link.
            val url = lesson.videoUrl.takeIf { it.isNotBlank() }
                ?: "https://youtu.be/${lesson.id}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            // Nothing can open the link; ignore the click.
        }
    }
}
