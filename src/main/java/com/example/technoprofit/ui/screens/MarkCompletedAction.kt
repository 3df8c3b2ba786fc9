/*
 * Function object that marks a lesson completed in the view model by its id.
 */
package com.example.technoprofit.ui.screens

import com.example.technoprofit.data.model.AcademyLesson

internal class MarkCompletedAction(
    private val academyViewModel: AcademyViewModel,
) : (AcademyLesson) -> Unit {
    override fun invoke(lesson: AcademyLesson) {
        academyViewModel.markCompleted(lesson.id)
    }
}
