/*
 * Exposes a BitmapTextRenderer as the analyzer state, while the bitmap and pixel hooks do no work.
 */
package com.cylerex.translate.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import androidx.annotation.Keep
import app.ocr.Analyzer
import app.ocr.Renderer
import app.translate.render.BitmapTextRenderer

class PhotoAnalyzer(context: Context): Analyzer {

    private val renderer = BitmapTextRenderer(context)

    override val state: Renderer
        get() = renderer

    @Keep
    fun getSourceConfig(): Bitmap.Config? {
        Log.d("cjslog", "from jni call")
        return null
    }

    override fun loadBitmap(bitmap: Bitmap) {}

    /**
     * Returns one zero per rectangle.
     */
    override fun readPixels(rects: Array<out Rect>): IntArray {
        return IntArray(rects.size) {
            0
        }
    }
}
