/*
 * Pairs an optional bitmap with a required array of color ints.
 */
package com.cylerex.translate.ocr.datasource

import android.graphics.Bitmap
import androidx.annotation.Keep

@Keep
data class RenderSource(
    var bitmap: Bitmap? = null,
    var colors: IntArray
)
