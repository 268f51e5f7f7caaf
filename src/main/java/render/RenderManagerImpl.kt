/*
 * Prepares a picture for drawing translated text through the analyzer, and later has the
 * analyzer's state draw it. createRenderSource loads a copy into the analyzer and reads the pixels
 * under the last OCR blocks. renderResult then uses the same translator's settings and last
 * result.
 */
package render

import android.content.Context
import android.graphics.Bitmap
import app.ocr.Analyzer
import app.ocr.Translator
import com.cylerex.translate.ocr.datasource.RenderSource

class RenderManagerImpl(context: Context, private val analyzer: Analyzer) : RenderManager {

    /**
     * Works on a mutable copy, so the shown picture is never drawn over.
     */
    override fun createRenderSource(bitmap: Bitmap, translator: Translator): RenderSource {
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        analyzer.loadBitmap(copy)
        // With no result or no blocks this gives an empty array, so no regions are read.
        val rects = translator.getLastResult()?.blocks?.map { it.rect }.orEmpty().toTypedArray()
        return RenderSource(copy, analyzer.readPixels(rects))
    }

    override fun renderResult(data: RenderSource, texts: List<String>, translator: Translator): Bitmap? {
        val settings = translator.settings ?: return null
        val ocrResult = translator.getLastResult() ?: return null
        return analyzer.state.renderBitmap(data, settings, ocrResult, texts)
    }
}
