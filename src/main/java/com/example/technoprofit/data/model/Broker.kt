/*
 * Describes one broker listing as an immutable value, so equality and copy() compare or change
 * every field, including the lists.
 */
package com.example.technoprofit.data.model

/**
 * A caller must supply id, name, rating, minDeposit, spread, withdrawalSpeed and acceptsSyrians,
 * because these have no defaults. The deposit, spread and speed values are kept as text rather
 * than numbers. islamicAccount defaults to true, while isRecommended and hasTechnoOffer default to
 * false.
 */
data class Broker(
    val id: String,
    val name: String,
    val rating: Double,
    val isRecommended: Boolean = false,
    val minDeposit: String,
    val spread: String,
    val withdrawalSpeed: String,
    val acceptsSyrians: Boolean,
    val hasTechnoOffer: Boolean = false,

    val logoUrl:         String = "",
    val foundationYear:  String = "",
    val regulation:      String = "",   // مثال: "ASIC, SCB"
    val leverage:        String = "",   // مثال: "1:500"
    val islamicAccount:  Boolean = true,
    val platforms:       List<String> = emptyList(),   // ["MT4","MT5","cTrader"]
    val depositMethods:  List<String> = emptyList(),   // ["حوالة","كريبتو","بطاقة"]
    val pros:            List<String> = emptyList(),
    val cons:            List<String> = emptyList(),
    val affiliateLink:   String = "",

)
