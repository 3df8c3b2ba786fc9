package com.example.technoprofit.ui.screens.calendar

object CalendarItemsNullContentType: Function1<Any?, Nothing?>
{
    /**
     * Content-type function that ignores its argument and always returns null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
