/*
 * Paints translated text over each OCR block directly onto the source bitmap. For each block it
 * fills the block's rect white. It then picks a text size: it starts at 16sp and drops one sp at a
 * time until the wrapped layout fits the rect's height or reaches 4sp. Finally it draws the
 * HTML-parsed translation at that size, offset to the rect's top-left. The two paints are shared
 * fields that are recoloured and resized for every block, and the same bitmap object is returned.
 */
package app.translate.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import com.cylerex.translate.ocr.datasource.RenderSource
import com.cylerex.translate.ocr.result.OcrResult
import image.ImageMetaData
import app.ocr.Renderer

/**
 * Both paints are reused across blocks and frames, so their colour and size are reset inside the
 * loop instead of once here.
 */
class BitmapTextRenderer(val context: Context) : Renderer {
    var textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    var fillPaint = Paint()

    override fun renderBitmap(
        renderSource: RenderSource,
        frameMetadata: ImageMetaData,
        ocrResult: OcrResult,
        transResult: List<String?>,
    ): Bitmap? {
        // Canvas draws straight into the source bitmap, not a copy, so that bitmap must be
        // mutable; with no bitmap the method returns null without drawing.
        val bitmap = renderSource.bitmap ?: return null
        val canvas = Canvas(bitmap)
        ocrResult.blocks.forEachIndexed { index, block ->
            textPaint.color = Color.BLACK

            val rect = block.rect
            fillPaint.color = Color.WHITE

            canvas.drawRect(rect, fillPaint)
            // transResult is read by block position, so it needs at least as many entries as there
            // are blocks; a null entry is laid out as an empty string.
            val text = transResult[index] ?: ""
            // Example: if a block is 100px tall and the 16sp layout comes out 130px tall, the loop
            // retries at 15, 14 and so on until the height is at most 100px or the size reaches
            // 4sp.
            var textSizeSP = 16
            textPaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSP.toFloat(),
                context.resources.displayMetrics
            )

            // Wrapping width is the rect's width, so only the height has to be fitted by shrinking
            // the font.
            var staticLayout: StaticLayout = StaticLayout(
                text, // 要绘制的文本
                textPaint, // 文本画笔
                rect.width(), // 文本宽度
                Layout.Alignment.ALIGN_NORMAL, // 对齐方式
                1.0f, // 默认单行距
                0.0f, // 低于行底的空像素
                true // 包含字体填充
            )

            // 逐步缩小字号，直到文本高度不超过矩形高度（最小 4sp）
            while (staticLayout.height > rect.height() && textSizeSP > 4) {
                textSizeSP -= 1
                textPaint.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    textSizeSP.toFloat(),
                    context.resources.displayMetrics
                )
                staticLayout = StaticLayout(
                    text, // 要绘制的文本
                    textPaint, // 文本画笔
                    rect.width(), // 文本宽度
                    Layout.Alignment.ALIGN_NORMAL, // 对齐方式
                    1.0f, // 默认单行距
                    0.0f, // 低于行底的空像素
                    true // 包含字体填充
                )
            }

            // 设置 TextPaint 的文字大小
            textPaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSP.toFloat(),
                context.resources.displayMetrics
            )
            // The drawn layout parses the translation as HTML, while the fitting loop measured the
            // raw string with any markup left in it.
            val staticLayout2 = StaticLayout(
                Html.fromHtml(transResult[index] ?: ""), // 要绘制的 HTML 文本
                textPaint,
                rect.width(), // 文本宽度
                Layout.Alignment.ALIGN_NORMAL, // 对齐方式
                1.0f, // 默认单行距
                0.0f, // 低于行底的空像素
                true // 包含字体填充
            )
            canvas.save()
            // The layout draws from (0,0), so translating moves it to the block's corner.
            canvas.translate(rect.left.toFloat(), rect.top.toFloat())

            // 绘制 StaticLayout
            staticLayout2.draw(canvas)

            // Restoring undoes the translate, so the next block's offset is not added on top of
            // this one.
            canvas.restore()
        }

        return renderSource.bitmap
    }
}
