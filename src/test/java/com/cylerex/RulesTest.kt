/*
 * Robolectric tests of single rules in the module: ordering the locale list, choosing languages
 * for the camera screen, enabling swap, the translate flow's errors, clamping recognized blocks,
 * fitting rendered text, rows in the contrast list, rotation cache keys and fast-click detection.
 * Some tests change the default Locale or the Google OCR switch, and both last beyond a test, so
 * restore puts them back after each one. Tests that need the camera screen call Phone.setUp and
 * scene themselves, because this class has no @Before.
 */
package com.cylerex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import app.ocr.PhotoTranslateViewModel
import app.ocr.TranslateFlow
import app.ocr.TranslatorInitFlow
import app.translate.render.BitmapTextRenderer
import app.translate2.ContrastAdapter
import app.util.ClickUtils
import app.util.RotateTransformation
import app.util.buildLocaleList
import com.cylerex.example.Phone
import com.cylerex.translate.network.Result
import com.cylerex.translate.network.TransResponse
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.datasource.RenderSource
import com.cylerex.translate.ocr.exception.NoContentException
import com.cylerex.translate.ocr.result.Block
import com.cylerex.translate.ocr.result.OcrResult
import com.photo.translation.R
import image.ImageMetaData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import media.CameraFacing
import media.ImageFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.security.MessageDigest
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    /**
     * Captured when the test instance is built, which is before the test body can change the
     * default.
     */
    private val locale = Locale.getDefault()

    @After
    fun restore() {
        Locale.setDefault(locale)
        TranslationController.googleOcrEnable(true)
    }

    /**
     * A back-camera JPEG with rotation 0; tests vary only the size.
     */
    private fun metadata(width: Int, height: Int) = ImageMetaData(width, height, 0, CameraFacing.BACK, ImageFormat.JPEG)

    @Test
    fun buildLocaleListKeepsKnownRequestedCodesInTheDeviceLanguagesOrder() {
        // The unknown code xx is dropped, and the order follows Locale.getDefault: "en,fr,de"
        // under the starting default, "de,en,fr" under French. No arguments gives an empty list.
        assertEquals("en,fr,de", buildLocaleList("de,xx,en", "fr").toLanguageTags())
        Locale.setDefault(Locale.FRENCH)
        assertEquals("de,en,fr", buildLocaleList("de,xx,en", "fr").toLanguageTags())
        assertEquals("", buildLocaleList().toLanguageTags())
    }

    @Test
    fun readLanguageTakesListedIntentLanguagesOverSavedOnes() {
        Phone.setUp()
        scene(picture())
        // German/Italian from saved de/es plus extras xx/it: the listed extra it wins over the
        // saved es, and the unlisted extra xx gives way to the saved de.
        Phone.app.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).edit()
            .putString("key_source_lang", "de").putString("key_target_lang", "es").commit()
        val listed = openCamera { putExtra("camera_source_language", "xx"); putExtra("camera_target_language", "it") }
        assertEquals("German" to "Italian", listed.text(R.id.tv_source_language) to listed.text(R.id.tv_target_language))

        // Once the saved source is the unlisted zz and there are no extras, the screen falls back
        // to English.
        Phone.app.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).edit().putString("key_source_lang", "zz").commit()
        assertEquals("English", openCamera().text(R.id.tv_source_language))
    }

    @Test
    fun swapIsEnabledOnlyWhenEachLanguageFitsTheOtherSide() {
        Phone.setUp()
        scene(picture())
        val japanese = { openCamera { putExtra("camera_source_language", "en"); putExtra("camera_target_language", "ja") } }
        // en to ja can be swapped by default; after googleOcrEnable(false) the swap button is
        // disabled and dimmed to alpha 0.5.
        assertTrue(japanese().view(R.id.iv_exchange).isEnabled)
        TranslationController.googleOcrEnable(false)
        val disabled = japanese().view(R.id.iv_exchange)
        assertFalse(disabled.isEnabled)
        assertEquals(0.5f, disabled.alpha)
    }

    @Test
    fun translateFlowTellsNoContentFromAFailedTranslation() {
        val viewModel = PhotoTranslateViewModel(Phone.app)
        fun messageOf(vararg texts: String) = runBlocking {
            val blocks = texts.map { Block(it, Rect(0, 0, 10, 10)) }
            // runCatching holds the exception from the first emission and checks it is a
            // NoContentException; only its message tells the cases apart.
            runCatching { TranslateFlow(CompleteResult(OcrResult(blocks)), viewModel, "en", "fr").asFlow().first() }
                .exceptionOrNull().also { assertTrue(it is NoContentException) }!!.message
        }
        // No blocks at all gives no_content_identified, while one blank block gives
        // translate_fail.
        assertEquals(Phone.app.getString(R.string.no_content_identified), messageOf())
        assertEquals(Phone.app.getString(R.string.translate_fail), messageOf(" "))
    }

    @Test
    fun recognizedBlocksAreClampedIntoThePictureAndCollapsedOnesDropped() {
        val bytes = picture("HELLO WORLD")
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        fun blocks(width: Int): List<Block> {
            val viewModel = PhotoTranslateViewModel(Phone.app)
            // The width in the metadata sets the bounds that the recognized blocks are clamped to;
            // the picture stays 320 wide.
            TranslatorInitFlow(viewModel, "en", metadata(width, 240))()
            // recognize runs on Dispatchers.Default while waitFor keeps idling the main looper
            // until the result arrives.
            val result = GlobalScope.async(Dispatchers.Default) { viewModel.mTranslator.recognize(bitmap) }
            Phone.waitFor { result.isCompleted }
            return result.getCompleted()!!.blocks
        }
        // The text starts at x=20 in a 320-wide picture. At a width of 200 its box is cut to
        // right=199; at a width of 10 the box collapses and the block is dropped.
        val block = blocks(200).single()
        assertEquals("HELLO WORLD", block.text)
        assertEquals(199, block.rect.right)
        assertEquals(emptyList<Block>(), blocks(10))
    }

    @Test
    fun bitmapTextRendererShrinksTextUntilItFitsItsBlock() {
        val renderer = BitmapTextRenderer(Phone.app)
        fun sizeFor(text: String, block: Rect): Float {
            val source = RenderSource(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), IntArray(1))
            renderer.renderBitmap(source, metadata(400, 400), OcrResult(listOf(Block("x", block))), listOf(text))
            return renderer.textPaint.textSize
        }
        // 16sp in pixels; a short text in a 400x400 block keeps this size, while a long one in a
        // 100x30 block is made smaller.
        val sp16 = 16 * Phone.app.resources.displayMetrics.scaledDensity
        assertEquals(sp16, sizeFor("short", Rect(0, 0, 400, 400)))
        assertTrue(sizeFor("a long translation that cannot fit on one small line", Rect(0, 0, 100, 30)) < sp16)
    }

    @Test
    fun contrastRowsPairBlocksWithTranslations() {
        val blocks = OcrResult(List(3) { Block("b$it", Rect()) })
        // Three blocks with two translations give two rows, and with no translation response there
        // are no rows.
        assertEquals(2, ContrastAdapter(CompleteResult(blocks, TransResponse(1000, "", Result(listOf("t0", "t1"))))).itemCount)
        assertEquals(0, ContrastAdapter(CompleteResult(blocks)).itemCount)

        val adapter = ContrastAdapter(CompleteResult(blocks, TransResponse(1000, "", Result(listOf("t0", "")))))
        val holder = adapter.onCreateViewHolder(FrameLayout(Phone.app), 0)
        // The same holder is bound to row 0 and then row 1, so the values checked must come from
        // the second binding, where an empty translation shows as empty text.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("b1", holder.sourceView.text.toString())
        assertEquals("", holder.targetView.text.toString())
    }

    @Test
    fun eachRotationHasItsOwnCacheKey() {
        // Hashes the bytes each transformation writes into its disk cache key, so that 90 and 180
        // degrees can be compared.
        fun key(degrees: Float) = MessageDigest.getInstance("SHA-256").also { RotateTransformation(degrees).updateDiskCacheKey(it) }.digest().toList()
        assertNotEquals(key(90f), key(180f))
    }

    @Test
    fun aTapCountsAsFastOnlyOnTheSameViewWithinTheInterval() {
        val (first, second) = View(Phone.app) to View(Phone.app)
        // The first tap on a view is not fast, but an immediate second tap on it is. Another
        // view's first tap is not fast, and after 600ms the first view's tap is no longer fast.
        assertFalse(ClickUtils.isFastClick(first))
        assertTrue(ClickUtils.isFastClick(first))
        assertFalse(ClickUtils.isFastClick(second))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(ClickUtils.isFastClick(first))
    }
}
