/*
 * Immutable value for one level option, compared by all four fields.
 */
package com.example.technoprofit.ui.screens.onboarding

data class Level(
    val key: String,
    val title: String,
    val subtitle: String,
    val emoji: String,
)
