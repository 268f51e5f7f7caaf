/*
 * Bundles image metadata with a recognition language string, both required and read-only.
 */
package com.cylerex.translate.ocr.datasource

import androidx.annotation.Keep
import image.ImageMetaData

@Keep
data class TransParams(
    val metaData: ImageMetaData,
    val recognizeLanguage: String
)
