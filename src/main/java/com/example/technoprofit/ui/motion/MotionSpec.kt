package com.example.technoprofit.ui.motion

/**
 * Shared animation timing used across the app.
 */
object MotionSpec {
    /** Short duration. */
    const val SHORT = 180

    /** Standard duration. */
    const val MEDIUM = 260

    /** Long duration. */
    const val LONG = 420

    /** Delay between staggered list items. */
    const val STAGGER = 55
}
