package com.example.technoprofit.ui.screens

// Default content type for lazy list items: none for every item.
internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
