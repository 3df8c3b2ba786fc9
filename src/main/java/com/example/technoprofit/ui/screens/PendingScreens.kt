// TEMPORARY (shell branch): stands for AcademyMainScreen until ui/screens/AcademyScreen.kt is in the
// build; delete this file then.
package com.example.technoprofit.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun AcademyMainScreen() = Text("pending: academy")
