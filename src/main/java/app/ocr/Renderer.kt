/*
 * Drawing contract that takes a render source, image settings, OCR text and target texts, and
 * returns a nullable bitmap.
 */
package app.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.RenderSource
import com.cylerex.translate.ocr.result.OcrResult
import image.ImageMetaData

interface Renderer {
    fun renderBitmap(source: RenderSource, settings: ImageMetaData, ocrResult: OcrResult, targetTexts: List<String?>): Bitmap?
}
