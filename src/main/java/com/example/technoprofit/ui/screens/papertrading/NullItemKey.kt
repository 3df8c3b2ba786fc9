package com.example.technoprofit.ui.screens.papertrading

/**
 * Gives every item a null key, whatever the item.
 */
internal object NullItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
