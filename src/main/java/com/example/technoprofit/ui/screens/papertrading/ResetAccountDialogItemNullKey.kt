package com.example.technoprofit.ui.screens.papertrading

/**
 * Returns null for every item, so no item gets its own key.
 */
public object ResetAccountDialogItemNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
