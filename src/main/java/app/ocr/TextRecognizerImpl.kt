/*
 * Runs ML Kit Latin text recognition on a bitmap and turns the detected blocks into an OcrResult.
 * translate has to run first, because settings reads the lateinit mTransParams, whose metadata
 * supplies the rotation and the image size. recognize suspends until the success or failure
 * listener resumes it, closes the client, clamps each block's box to the image, and keeps the last
 * result for getLastResult.
 */
package app.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.cylerex.translate.ocr.datasource.TransParams
import com.cylerex.translate.ocr.result.Block
import com.cylerex.translate.ocr.result.OcrResult
import image.ImageMetaData
import kotlin.coroutines.suspendCoroutine

internal class TextRecognizerImpl(val context: Context) : Translator {
    lateinit var mTransParams: TransParams
    private var result: OcrResult? = null

    override val settings: ImageMetaData?
        get() = mTransParams.metaData

    override fun translate(transParams: TransParams) {
        this.mTransParams = transParams
    }

    override fun getLastResult(): OcrResult? {
        return result
    }

    override suspend fun recognize(sourceBitmap: Bitmap): OcrResult {
        Log.d(TAG, "start firebase ocr")
        var result: OcrResult
        val metadata = this.settings
        val inputImage: InputImage
        val textRecognizer: TextRecognizer
        // Without metadata there is no rotation or size to work with, so an empty result is
        // returned and the stored last result is left as it was.
        if (metadata == null) {
            return OcrResult(emptyList())
        }
        inputImage = InputImage.fromBitmap(sourceBitmap, metadata.rotation)
        // A new client is created on each call and closed in the finally block below.
        textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        // Suspends until ML Kit reports back; a failure or an empty block list throws from this
        // point. The recognizer is closed either way.
        val visionText = try {
            suspendCoroutine<Text> { continuation ->
                 textRecognizer
                     .process(inputImage)
                     .addOnSuccessListener(TextSuccessListener(continuation, this))
                     .addOnFailureListener(TextFailureListener(continuation))
            }
        } finally {
            textRecognizer.close()
        }
        val blocks = arrayListOf<Block>()
        for (block in visionText.textBlocks){
            // Blocks without a bounding box are skipped.
            val rect = block.boundingBox?:continue
            var left = rect.left
            var top = rect.top
            val right = rect.right
            val bottom = rect.bottom
            // Keep the box inside the image bounds
            if (right >= metadata.width) {
                rect.right = metadata.width - 1
            }
            if (bottom >= metadata.height) {
                rect.bottom = metadata.height - 1
            }
            if (left <= 0) {
                rect.left = 1
            }
            if (top <= 0) {
                rect.top = 1
            }

            // A box lying wholly outside the image can end up with zero or negative size; left
            // 1200 on a width of 1000 gives right 999 and a width of -201, so the block is
            // dropped.
            if (rect.width() > 0 && rect.height() > 0) {
                blocks.add(
                    Block(
                        block.text.replace(Regex("\\n"), " "),
                        Rect(rect)
                    )
                )
            }
        }
        result = OcrResult(blocks)
        // Stored only when recognition succeeds; an exception thrown earlier leaves the previous
        // result in place.
        this.result = result

        return result
    }

    companion object {
        private const val TAG = "Recognizer"
    }
}
