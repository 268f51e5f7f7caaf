/*
 * Declares what an analyzer exposes: a Renderer state, bitmap loading, and a pixel read over
 * several rectangles returned as one IntArray.
 */
package app.ocr

import android.graphics.Bitmap
import android.graphics.Rect

interface Analyzer {
    val state: Renderer
    fun loadBitmap(bitmap: Bitmap)
    fun readPixels(rects: Array<out Rect>): IntArray
}
