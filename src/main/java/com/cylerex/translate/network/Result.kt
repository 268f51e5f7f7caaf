/*
 * Payload carried in TransResponse.result, holding a list of texts that is null by default.
 */
package com.cylerex.translate.network

import androidx.annotation.Keep

@Keep
data class Result(
    var texts: List<String>? = null
)
