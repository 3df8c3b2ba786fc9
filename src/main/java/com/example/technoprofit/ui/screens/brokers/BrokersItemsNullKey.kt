package com.example.technoprofit.ui.screens.brokers

import kotlin.jvm.internal.Lambda

/**
 * Key function that ignores its argument and always returns null.
 */
object BrokersItemsNullKey: Lambda<Nothing?>(1), Function1<Any?, Nothing?>
{
    override fun invoke(arg1: Any?): Nothing? {
        return null
    }
}
