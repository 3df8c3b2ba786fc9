/*
 * Draws a lesson's duration string as small white text. Callers construct the class with a lesson
 * and then invoke the instance like a composable function, since invoke carries @Composable.
 */
package com.example.technoprofit.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.data.model.AcademyLesson

/** نص مدة الدرس. */
internal class LessonDurationText(private val lesson: AcademyLesson) {

    @Composable
    operator fun invoke() {
        Text(
            lesson.duration,
            modifier = Modifier
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 10.sp
        )
    }
}
