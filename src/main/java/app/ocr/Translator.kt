/*
 * Recognizer contract held in mTranslator. TranslatorInitFlow starts it with TransParams, and the
 * render steps receive the instance.
 */
package app.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.TransParams
import com.cylerex.translate.ocr.result.OcrResult
import image.ImageMetaData

interface Translator {
    val settings: ImageMetaData?
    fun getLastResult(): OcrResult?
    suspend fun recognize(bitmap: Bitmap): OcrResult?
    fun translate(params: TransParams)
}
