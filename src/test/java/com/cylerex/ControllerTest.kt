/*
 * Robolectric tests that drive the TranslationController entry points through to the camera
 * screen. Before each test, Phone.setUp grants the phone's resources, and the picture "HELLO
 * WORLD" is placed in front of the camera. The start helper builds a plain host activity, has the
 * controller launch the camera from it, and follows the intent it started into a live
 * CameraActivity. googleOcrEnable changes state that lasts beyond a single test, so @After
 * switches it back on. An Events receiver registers when it is constructed, so it has to exist
 * before the call it is meant to record.
 */
package com.cylerex

import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import app.ocr.OcrConfig
import app.util.Analytics
import com.cylerex.example.Phone
import com.cylerex.translate.activity.CameraActivity
import com.photo.translation.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ControllerTest {
    @Before
    fun setUp() {
        Phone.setUp()
        scene(picture("HELLO WORLD"))
    }

    @After
    fun localOcrBackOn() = TranslationController.googleOcrEnable(true)

    /**
     * Compares the resource id Robolectric recorded when the drawable was inflated, so this checks
     * which icon is showing rather than the pixels.
     */
    private fun ImageView.shows(resource: Int) = assertEquals(resource, shadowOf(drawable).createdFromResId)

    private fun start(source: String, target: String) =
        host().also { TranslationController.startCameraCollection(it, source, target) }.let { follow(it, CameraActivity::class.java) }

    @Test
    fun startCameraCollectionOpensTheV3CameraScreenWithTheLanguages() {
        val camera = start("en", "fr")
        // Both labels are packed into one pair, so a single assertion reports both when either one
        // is wrong.
        assertEquals("English" to "French", camera.text(R.id.tv_source_language) to camera.text(R.id.tv_target_language))
        camera.findViewById<ImageView>(R.id.iv_finish).shows(R.drawable.ic_back2)
        // capture waits a second of looper time, taps the button and blocks until the button
        // reaches its result state; the overlay then shows the translated scene.
        camera.capture()
        assertEquals(View.VISIBLE, camera.view(R.id.overlay).visibility)
    }

    @Test
    fun startCameraCollectionV4OpensTheV4ScreenAndSendsPtEnter() {
        val events = Events()
        val host = host()
        TranslationController.startCameraCollectionV4(host, "de", "en")
        // LocalBroadcastManager delivers on the main looper, so the PT_enter event reaches Events
        // only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("PT_enter"), events.ids)
        val camera = follow(host, CameraActivity::class.java)
        camera.findViewById<ImageView>(R.id.iv_finish).shows(R.drawable.ic_cancel_v4)
        assertEquals("German", camera.text(R.id.tv_source_language))
    }

    @Test
    fun startTranslateFromUriTranslatesTheScreenshotAndLeavingTheResultCloses() {
        // Registers the gallery picture under media id 7, the same id passed to
        // startTranslateFromUri below.
        gallery(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), picture("GOOD MORNING"))
        TranslationController.startTranslateFromUri(Phone.app, "en", "fr", "/sdcard/shot.png", 7)
        // The call is made from the application, not from an activity, so the application's shadow
        // holds the started intent.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(Phone.app).nextStartedActivity).setup().get()
        camera.awaitResult()
        // The overlay can appear after the button has already reached its result state, so the
        // test also waits for the overlay.
        Phone.waitFor { camera.view(R.id.overlay).visibility == View.VISIBLE }
        // tap first advances the clock one second, so this tap is not discarded as coming too soon
        // after the capture tap.
        tap(camera.button)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun googleOcrEnableOffReadsNonLatinSourcesLocally() {
        // After googleOcrEnable(false), OcrConfig.useLocalOcr reads false, and a Japanese source
        // still ends with the overlay.
        TranslationController.googleOcrEnable(false)
        assertEquals(false, OcrConfig.useLocalOcr)
        val camera = start("ja", "en")
        camera.capture()
        assertEquals(View.VISIBLE, camera.view(R.id.overlay).visibility)
    }

    @Test
    fun nonLatinSourcesGoToCloudVisionWhichFailsWithoutItsKey() {
        // With the switch left at its default (on), a Japanese source fails: the failure toast
        // shows non-empty text and no overlay appears.
        val camera = start("ja", "en")
        camera.capture()
        assertEquals(View.VISIBLE, camera.view(R.id.fail_toast).visibility)
        assertTrue(camera.toast().isNotEmpty())
        assertNotEquals(View.VISIBLE, camera.view(R.id.overlay).visibility)
    }

    @Test
    fun trackEventBroadcastsTheEventWithParamsOnlyWhenBothAreGiven() {
        val events = Events()
        Analytics.trackEvent(Phone.app, "A", "key", "value")
        Analytics.trackEvent(Phone.app, "B", "key", null)
        shadowOf(Looper.getMainLooper()).idle()
        // Event A had both a key and a value, so it carries the map; event B's null value leaves
        // no params extra on B.
        assertEquals(hashMapOf("key" to "value"), events.received[0].getSerializableExtra("EXTRA_EVENT_PARAMS"))
        assertNull(events.received.last().getSerializableExtra("EXTRA_EVENT_PARAMS"))
        Analytics.trackEvent(Phone.app, "C", hashMapOf("k" to "v"))
        shadowOf(Looper.getMainLooper()).idle()
        // The ids come in the order the events were sent.
        assertEquals(listOf("A", "B", "C"), events.ids)
        assertEquals(hashMapOf("k" to "v"), events.received.last().getSerializableExtra("EXTRA_EVENT_PARAMS"))
    }
}
