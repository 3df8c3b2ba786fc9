/*
 * Impact levels declared from LOW to HIGH, so ordinals rise with impact.
 */
package com.example.technoprofit.ui.screens.market

enum class ImpactLevel { LOW, MEDIUM, HIGH }
