/*
 * Renders one lesson of a course in a lazy list, numbering it from one and marking it done when
 * its id is in the completed set.
 */
package com.example.technoprofit.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.technoprofit.data.model.AcademyLesson
import com.example.technoprofit.data.remote.AcademyCourse

@Composable
internal fun LazyItemScope.CourseLessonItem(
    course: AcademyCourse,
    completed: Set<String>,
    onMarkDone: (AcademyLesson) -> Unit,
    onLessonClick: (AcademyLesson) -> Unit,
    index: Int,
) {
    val lesson = course.lessons[index]
    // Index 0 is shown as lesson 1. The click lambdas are remembered per callback and lesson, so
    // they stay the same unless either changes.
    LessonCard(
        lesson,
        index + 1,
        lesson.id in completed,
        remember(onMarkDone, lesson) { { onMarkDone(lesson) } },
        remember(onLessonClick, lesson) { { onLessonClick(lesson) } },
    )
}
