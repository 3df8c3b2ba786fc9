package com.example.technoprofit.ui.screens.market

// Maps an item index to the content type that the caller's `contentType` lambda gives for the item at that index.
class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Index must lie within items; a null contentType result passes through unchanged.
        return contentType.invoke(items[index])
    }
}
