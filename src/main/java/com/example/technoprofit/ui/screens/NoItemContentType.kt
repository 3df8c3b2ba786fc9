package com.example.technoprofit.ui.screens

// Default content type for lazy list items: none for every item.
internal object NoItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
