/*
 * Models the four outcomes of a gold details lookup: loaded details, locked, not found, or an
 * error message.
 */
package com.example.technoprofit.data.remote

import com.example.technoprofit.data.model.GoldAnalysisDetails

sealed class GoldDetailsResult {
    data class Success(val details: GoldAnalysisDetails) : GoldDetailsResult()
    object Locked : GoldDetailsResult()
    object NotFound : GoldDetailsResult()
    data class Error(val message: String) : GoldDetailsResult()
}
