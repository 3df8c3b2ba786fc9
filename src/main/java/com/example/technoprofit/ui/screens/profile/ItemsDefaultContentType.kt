package com.example.technoprofit.ui.screens.profile

/** contentType по умолчанию для LazyListScope.items. */
object ItemsDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
