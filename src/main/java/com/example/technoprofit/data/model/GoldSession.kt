/*
 * Session string constants stored by GoldAnalysisPreview, whose default is GENERAL.
 */
package com.example.technoprofit.data.model

object GoldSession {
    const val GENERAL = "GENERAL"
    const val ASIA = "ASIA"
    const val LONDON = "LONDON"
    const val NEW_YORK = "NEW_YORK"
}
