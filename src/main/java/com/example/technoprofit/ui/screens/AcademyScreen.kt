/*
 * Draws the academy screen in Jetpack Compose. The screen composable reads the view model's course
 * state, completed-lesson set and one-off events. It fills a LazyColumn with a banner header, then
 * one of four things: shimmer placeholders, a missing-key message, a load-error message or one
 * item per course. A spacer footer closes the list. CourseSection derives per-course progress from
 * the completed ids and lays lessons out in a horizontal row, and LessonCard draws a single
 * lesson; taps and mark-done actions leave these two only through their callback parameters.
 */
package com.example.technoprofit.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.example.technoprofit.R
import com.example.technoprofit.data.model.AcademyLesson
import com.example.technoprofit.data.remote.AcademyCourse
import com.example.technoprofit.ui.motion.ShimmerTextCard
import com.example.technoprofit.ui.motion.animatedFraction
import com.example.technoprofit.ui.motion.pressScale
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.GoldPrimary
import com.example.technoprofit.ui.theme.SuccessGreen

/**
 * Entry composable; the model parameter defaults to viewModel(), so callers normally pass nothing.
 */
@Composable
fun AcademyMainScreen(model: AcademyViewModel = viewModel()) {
    val context = LocalContext.current
    val bgColor = MaterialTheme.colorScheme.background
    // Kept as a State object so it can be handed to the top bar actions, while the delegated state
    // below reads the same flow for the list branches.
    val uiState = model.state.collectAsState()
    val state by uiState
    val completed = model.completed.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, the effect starts once when the screen enters composition and collects events
    // until it leaves, so events reach the snackbar only while the screen is shown.
    LaunchedEffect(Unit) {
        model.events.collect(SnackbarMessageCollector(snackbar))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(AcademyScreenText.title) },
                actions = { AcademyTopBarActions(model, uiState) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = bgColor)
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = bgColor
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            item {
                AcademyScreenText.header()
            }

            // Branch order matters: placeholders appear only when loading with no courses yet, so
            // a refresh keeps the old list visible; a missing key wins over any error; an error
            // replaces the list only when nothing is loaded. E.g. isLoading true with 3 courses
            // goes straight to the course list.
            if (state.isLoading && state.courses.isEmpty()) {
                // Two shimmer cards stand in for courses during the first load.
                items(2) {
                    AcademyScreenText.placeholder()
                }
            } else if (state.missingApiKey) {
                item { AcademyMissingKeyMessage(model) }
            } else if (state.error != null && state.courses.isEmpty()) {
                item { AcademyLoadErrorMessage(model) }
            } else {
                // One item per course, keyed by the playlistId read in the key lambda; LazyColumn
                // requires distinct keys, so playlistIds must be unique within the list.
                items(
                    count = state.courses.size,
                    key = KeyOfItem({ (it as AcademyCourse).playlistId }, state.courses),
                    contentType = ContentTypeOfItem(NoItemContentType, state.courses)
                ) { index ->
                    AcademyCourseItem(state.courses, index, model, context, completed)
                }
            }

            item {
                AcademyScreenText.footer()
            }
        }
    }
}

/**
 * Centered grey message above a retry button; the button only calls onRetry, so any reload or
 * state reset is up to the caller.
 */
@Composable
internal fun AcademyMessage(text: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text, color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = onRetry) { Text(stringResource(R.string.academy_retry)) }
    }
}

/**
 * Shows one course: an optional featured tag, the title with its lesson count, a progress bar with
 * a done label, then the lessons or an empty placeholder. completedIds may hold ids from any
 * course; only ids matching this course's lessons count.
 */
@Composable
fun CourseSection(
    course: AcademyCourse,
    completedIds: Set<String> = emptySet(),
    highlighted: Boolean = false,
    onLessonDone: (AcademyLesson) -> Unit = {},
    onLessonClick: (AcademyLesson) -> Unit
) {
    val lessons = course.lessons
    // Counts lessons, not ids: with 10 lessons and completedIds holding 3 of their ids plus 5 from
    // other courses, done is 3. A lesson that appears twice in the list is counted each time it
    // matches.
    val done = lessons.count { it.id in completedIds }
    Column {
        if (highlighted) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = GoldPrimary.copy(alpha = 0.15f)
            ) {
                Text(
                    stringResource(R.string.featured_course),
                )
            }
            Spacer(Modifier.height(6.dp))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = course.title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = stringResource(R.string.academy_lessons_count, course.lessons.size),
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
        // The progress row is skipped for an empty course, which also keeps the division below
        // from dividing by zero.
        if (lessons.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // Fraction of lessons done, e.g. 3 of 10 gives 0.3, passed through animatedFraction
            // before it feeds the indicator.
            val progressFraction = animatedFraction(done.toFloat() / course.lessons.size)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The bar turns green and the label switches to the completion text only when done
                // equals the lesson count; otherwise the label shows done and total, e.g. 3 and
                // 10.
                LinearProgressIndicator(
                    progress = { progressFraction },
                    modifier = Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = if (done == course.lessons.size) SuccessGreen else MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = if (done == course.lessons.size) "اكتملت الدورة 🎓"
                    else "$done من ${course.lessons.size}",
                    color = Color.Gray,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        
        // An empty course gets the fixed-height placeholder box instead of a lesson row.
        if (course.lessons.isEmpty()) {
            EmptyLessonPlaceholder("")
        } else {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Lessons are indexed rather than keyed, so row items follow list position.
                items(course.lessons.size) { idx ->
                    CourseLessonItem(course, completedIds, onLessonDone, onLessonClick, idx)
                }
            }
        }
    }
}

/**
 * Fixed-width tappable lesson card. A number of 0 or below hides the lesson label. A null
 * onMarkDone hides the mark-done button, and the button also disappears once isCompleted is true,
 * so a completed lesson can't be marked again from the card.
 */
@Composable
fun LessonCard(
    lesson: AcademyLesson,
    number: Int = 0,
    isCompleted: Boolean = false,
    onMarkDone: (() -> Unit)? = null,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .width(220.dp)
            .pressScale(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, AppColors.onSurface.copy(alpha = 0.05f))
    ) {
        Column {
            Box(modifier = Modifier.fillMaxWidth().height(120.dp)) {
                // A blank thumbnailUrl falls back to a YouTube thumbnail URL that uses lesson.id
                // as the video id.
                AsyncImage(
                    model = if (lesson.thumbnailUrl.isBlank()) {
                        "https://img.youtube.com/vi/${lesson.id}/mqdefault.jpg"
                    } else {
                        lesson.thumbnailUrl
                    },
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // The darkening layer covers the whole thumbnail so the play icon stands out on
                // bright images.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(40.dp), tint = AppColors.onSurface)
                }
                // Completed badge (top-start).
                if (isCompleted) {
                    // The badge draws above the image and overlay because Box stacks children in
                    // declaration order.
                    Surface(
                        modifier = Modifier.align(Alignment.TopStart).padding(6.dp),
                        shape = RoundedCornerShape(20.dp),
                        color = SuccessGreen
                    ) {
                        Icon(
                            Icons.Default.Check, null,
                            modifier = Modifier.padding(4.dp).size(12.dp),
                            tint = Color.White
                        )
                    }
                }
                // The duration chip appears only for a non-blank duration, in the corner opposite
                // the completed badge.
                if (!lesson.duration.isBlank()) {
                    Surface(
                        modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp),
                        shape = RoundedCornerShape(6.dp),
                        color = Color.Black.copy(alpha = 0.75f)
                    ) {
                        LessonDurationText(lesson)()
                    }
                }
            }
            Column(modifier = Modifier.padding(12.dp)) {
                if (number > 0) {
                    Text(
                        text = stringResource(R.string.academy_lesson_n, number),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(2.dp))
                }
                Text(
                    text = lesson.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    lineHeight = 18.sp
                )
                // The button needs both a handler and an incomplete lesson; tapping it only calls
                // onMarkDone, and the card hides it once the caller passes isCompleted as true.
                if (onMarkDone != null && !isCompleted) {
                    Spacer(Modifier.height(6.dp))
                    OutlinedButton(
                        onClick = onMarkDone,
                        modifier = Modifier.fillMaxWidth().height(30.dp),
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(stringResource(R.string.academy_mark_done))
                    }
                }
            }
        }
    }
}

/**
 * Title above an empty bordered 100dp box, with the title styled like a course title so an empty
 * course keeps the same layout as a filled one.
 */
@Composable
fun EmptyLessonPlaceholder(title: String) {
    Column {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.height(16.dp))
        Surface(
            modifier = Modifier.fillMaxWidth().height(100.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, AppColors.onSurface.copy(alpha = 0.05f))
        ) {}
    }
}

/**
 * Static promotional banner with no click handling; the tag and the headline show the same
 * gold_pro_course string.
 */
@Composable
fun FeaturedCourseBanner() {
    Surface(
        modifier = Modifier.fillMaxWidth().height(180.dp),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.primary
    ) {
        // The gradient runs from the theme primary colour to AppColors.primary and is painted over
        // the Surface colour.
        Box(modifier = Modifier.background(
            brush = Brush.linearGradient(
                colors = listOf(
                    MaterialTheme.colorScheme.primary,
                    AppColors.primary
                )
            )
        )) {
            Column(modifier = Modifier.padding(20.dp).align(Alignment.CenterStart)) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color.White.copy(alpha = 0.2f)
                ) {
                    Text(
                        stringResource(R.string.gold_pro_course),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.gold_pro_course),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    stringResource(R.string.gold_pro_desc),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/** Title and the fixed parts around the course list. */
internal object AcademyScreenText {
    /**
     * A getter rather than a stored value, so the string is resolved on each read and can only be
     * read inside a composable.
     */
    val title: String
        @Composable get() = stringResource(R.string.academy_title)

    /**
     * Top item of the list, shown in every state.
     */
    @Composable
    fun header() = FeaturedCourseBanner()

    /**
     * Drawn twice during the first load, once per placeholder item.
     */
    @Composable
    fun placeholder() = ShimmerTextCard()

    /**
     * Bottom spacing after the last item, shown in every state.
     */
    @Composable
    fun footer() = Spacer(Modifier.height(16.dp))
}
