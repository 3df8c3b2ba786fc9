/*
 * A content-type function that returns null for every item.
 */
package com.example.technoprofit.ui.components.signals

internal object DefaultContentType : (Any?) -> Any? {
        override fun invoke(value: Any?): Any? = null
    }
