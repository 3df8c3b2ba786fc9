/*
 * Renders the course at the given index in a lazy list, passing the current completed set and
 * whether its playlist id matches the view model's recommended one.
 */
package com.example.technoprofit.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.technoprofit.data.remote.AcademyCourse

@Composable
internal fun LazyItemScope.AcademyCourseItem(
    items: List<AcademyCourse>,
    index: Int,
    academyViewModel: AcademyViewModel,
    context: Context,
    completed: State<Set<String>>,
) {
    val course = items[index]
    // Both handlers are remembered per view model and per context, so recompositions reuse the
    // same instances.
    CourseSection(
        course,
        completed.value,
        course.playlistId == academyViewModel.recommendedPlaylistId,
        remember(academyViewModel) { MarkCompletedAction(academyViewModel) },
        remember(context) { OpenLessonVideo(context) },
    )
}
