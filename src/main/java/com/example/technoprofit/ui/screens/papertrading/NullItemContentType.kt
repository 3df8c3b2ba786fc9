package com.example.technoprofit.ui.screens.papertrading

/**
 * Gives every item a null content type, whatever the item.
 */
internal object NullItemContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
