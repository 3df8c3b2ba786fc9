/*
 * Holds one lesson's title and category as strings, compared by value.
 */
package com.example.technoprofit.ui.screens.home

data class AcademyLesson(val title: String, val category: String)
