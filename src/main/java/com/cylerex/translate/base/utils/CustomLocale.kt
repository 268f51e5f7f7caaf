/*
 * Pairs a language tag with its display text, which toString returns.
 */
package com.cylerex.translate.base.utils

import androidx.annotation.Keep

@Keep
data class CustomLocale(
    val languageTag: String,
    val displayString: String
) {
    override fun toString(): String {
        return displayString
    }
}
