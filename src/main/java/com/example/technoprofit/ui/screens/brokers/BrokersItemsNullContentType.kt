package com.example.technoprofit.ui.screens.brokers

import kotlin.jvm.internal.Lambda

/**
 * Content-type function that ignores its argument and always returns null.
 */
object BrokersItemsNullContentType: Lambda<Nothing?>(1), Function1<Any?, Nothing?>
{
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
