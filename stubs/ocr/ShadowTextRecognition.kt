// Stand-in for ML Kit's on-device text recognizer, native Android code that can't run on the JVM: a
// Robolectric shadow of TextRecognition.getClient whose recognizer hands the picture to Tesseract
// (Debian's tesseract-ocr with tesseract-ocr-eng) and answers with ML Kit Text blocks through a Task.
package ocr

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

@Implements(value = TextRecognition::class, isInAndroidSdk = false)
class ShadowTextRecognition {
    companion object {
        @JvmStatic
        @Implementation
        fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = TesseractRecognizer()
    }
}

class TesseractRecognizer : TextRecognizer {
    override fun process(image: InputImage): Task<Text> = process(image.bitmapInternal!!, image.rotationDegrees)

    override fun process(bitmap: Bitmap, rotationDegrees: Int): Task<Text> {
        val upright = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(rotationDegrees.toFloat()) }, true
        )
        val source = TaskCompletionSource<Text>()
        Thread {
            try {
                source.setResult(recognize(upright))
            } catch (e: Exception) {
                source.setException(e)
            }
        }.apply { isDaemon = true }.start()
        return source.task
    }

    private fun recognize(bitmap: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout", "-l", "eng", "--psm", "3", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            val rows = process.inputStream.bufferedReader().readLines()
            if (process.waitFor() != 0) {
                throw IOException("tesseract failed")
            }
            return toText(rows.drop(1).map { it.split('\t') }.filter { it.size >= 12 })
        } finally {
            png.delete()
        }
    }

    /**
     * Rows are level, page, block, paragraph, line, word, left, top, width, height, confidence, text;
     * words (level 5) are gathered into their lines and blocks.
     */
    private fun toText(rows: List<List<String>>): Text {
        val words = rows.filter { it[0] == "5" && it[11].isNotBlank() }
        val blocks = words.groupBy { it[2] }.values.map { blockWords ->
            val lines = blockWords.groupBy { Triple(it[2], it[3], it[4]) }.values.map { lineWords ->
                val elements = lineWords.map {
                    Text.Element(it[11], box(listOf(it)), emptyList<Any>(), "en", null, 0f, 0f, emptyList<Any>())
                }
                Text.Line(lineWords.joinToString(" ") { it[11] }, box(lineWords), emptyList<Any>(), "en", null, elements, 0f, 0f)
            }
            Text.TextBlock(lines.joinToString("\n") { it.text }, box(blockWords), emptyList<Any>(), "en", null, lines)
        }
        return Text(blocks.joinToString("\n") { it.text }, blocks)
    }

    private fun box(words: List<List<String>>): Rect {
        val rect = Rect()
        for (word in words) {
            val (left, top, width, height) = word.subList(6, 10).map(String::toInt)
            rect.union(left, top, left + width, top + height)
        }
        return rect
    }

    /**
     * The remaining input types throw here, while ML Kit's recognizer accepts them.
     */
    override fun process(image: MlImage): Task<Text> = throw UnsupportedOperationException()
    override fun process(image: Image, rotationDegrees: Int): Task<Text> = throw UnsupportedOperationException()
    override fun process(image: Image, rotationDegrees: Int, matrix: Matrix): Task<Text> = throw UnsupportedOperationException()
    override fun process(buffer: ByteBuffer, width: Int, height: Int, rotationDegrees: Int, format: Int): Task<Text> =
        throw UnsupportedOperationException()

    override fun getDetectorType() = Detector.TYPE_TEXT_RECOGNITION
    override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    override fun close() {}
}
