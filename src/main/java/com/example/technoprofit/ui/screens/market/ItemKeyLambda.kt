package com.example.technoprofit.ui.screens.market

// Maps an item index to the key that the caller's `key` lambda gives for the item at that index.
class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Index must lie within items, or List.get throws IndexOutOfBoundsException.
        return key.invoke(items[index])
    }
}
