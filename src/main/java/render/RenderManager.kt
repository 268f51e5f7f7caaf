package render

import android.graphics.Bitmap
import app.ocr.Translator
import com.cylerex.translate.ocr.datasource.RenderSource

interface RenderManager {
    /**
     * The source is built from a copy, so the given bitmap is left as is.
     */
    fun createRenderSource(bitmap: Bitmap, translator: Translator): RenderSource

    /**
     * Returns null when the translator has no settings or OCR result, or when drawing fails.
     */
    fun renderResult(data: RenderSource, texts: List<String>, translator: Translator): Bitmap?
}
