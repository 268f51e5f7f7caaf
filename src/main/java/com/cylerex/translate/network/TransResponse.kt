/*
 * Response envelope with a numeric code, an optional message and the nested Result; every field
 * has a default.
 */
package com.cylerex.translate.network

import androidx.annotation.Keep

@Keep
data class TransResponse(
    var code: Int = 0,
    var message: String? = null,
    var result: Result? = null,
)
