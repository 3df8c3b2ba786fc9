/*
 * Four constants whose declaration order gives ordinals HIT=0 through LOCKED=3.
 */
package com.example.technoprofit.ui.components.signals

enum class TargetState { HIT, NEXT, WAITING, LOCKED }
