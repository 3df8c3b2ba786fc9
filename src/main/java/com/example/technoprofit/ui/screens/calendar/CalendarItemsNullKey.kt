package com.example.technoprofit.ui.screens.calendar

import kotlin.jvm.internal.Lambda

object CalendarItemsNullKey: Lambda<Nothing?>(1), Function1<Any?, Nothing?>
{
    /**
     * Key function that ignores its argument and always returns null.
     */
    override fun invoke(arg1: Any?): Nothing? {
        return null
    }
}
