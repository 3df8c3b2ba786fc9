/*
 * Content-type function that returns null for every item it receives.
 */
package com.example.technoprofit.ui.components.home

object ShortsItemNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
