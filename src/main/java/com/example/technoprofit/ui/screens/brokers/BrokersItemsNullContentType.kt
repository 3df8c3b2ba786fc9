package com.example.technoprofit.ui.screens.brokers

/**
 * Content-type function that ignores its argument and always returns null.
 */
object BrokersItemsNullContentType: Function1<Any?, Nothing?>
{
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
