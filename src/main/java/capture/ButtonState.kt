package capture

import android.graphics.Canvas

/**
 * One look of the capture button: how it draws and how large it measures.
 */
interface ButtonState {
    fun draw(canvas: Canvas)
    fun measure(w: Int, h: Int)
}
