package com.example.technoprofit.ui.screens.market

// Default content type function for lazy items: every item gets a null content type.
object NullContentTypeLambda : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item, including null, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
