/*
 * Robolectric tests of the camera screen, driven through its views. Before each test the phone is
 * set up again, and the scene's picture reads "HELLO WORLD". The tests cover permission requests,
 * the low-storage and no-camera alerts, capture into an overlay, the torch box, picked and shared
 * pictures, the language wheel and swap, error messages, and closing in both screen styles. An
 * expected translation is the recognized text with the target code in brackets in front.
 */
package com.cylerex

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cylerex.example.Phone
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.base.utils.CustomLocale
import com.cylerex.translate.base.view.AntiShakeCheckBox
import com.cylerex.translate.base.view.wheel.WheelView
import com.cylerex.translate.ocr.result.CompleteTransfer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.photo.translation.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreenTest {
    @Before
    fun setUp() {
        // Default conditions; a test that needs others calls Phone.setUp again before opening the
        // screen.
        Phone.setUp()
        scene(picture("HELLO WORLD"))
    }

    /**
     * Opens the screen with English as the source and French as the target, passed as intent
     * extras.
     */
    private fun english() = openCamera { putExtra("camera_source_language", "en"); putExtra("camera_target_language", "fr") }

    private val Activity.torch get() = findViewById<AntiShakeCheckBox>(R.id.torch_selector)

    private fun Activity.translations(): List<String>? {
        tap(torch)
        // After a result, tapping the torch box starts the next activity. Its "complete_result"
        // binder carries the whole result, and reading nextStartedActivity also removes that
        // intent from the shadow's queue.
        val transfer = shadowOf(this).nextStartedActivity.extras!!.getBinder("complete_result") as CompleteTransfer
        return transfer.completeResult?.transResponse?.result?.texts
    }

    @Test
    fun cameraPermissionIsAskedThenGrantedOrRefused() {
        // With the camera permission withheld, the screen must ask for exactly CAMERA, and a
        // refusal must finish it.
        Phone.setUp(cameraGranted = false)
        val refused = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val request = shadowOf(refused).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(refused.isFinishing)

        val granted = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        // Until the grant arrives, the capture button is not in the view tree; after the grant it
        // must be visible and the screen must stay open.
        assertEquals(null, granted.findViewById<View>(R.id.btn_control))
        shadowOf(Phone.app).grantPermissions(Manifest.permission.CAMERA)
        granted.onRequestPermissionsResult(100, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.VISIBLE, granted.view(R.id.btn_control).visibility)
        assertFalse(granted.isFinishing)
    }

    @Test
    fun lowStorageShowsTheAlertAndDismissingItClosesTheScreen() {
        // 20 shl 20 is 20,971,520 bytes (20 MiB) free, which the screen must treat as too little
        // and answer with the DiskAlertDialog.
        Phone.setUp(freeBytes = 20L shl 20)
        val camera = openCamera()
        val alert = camera.supportFragmentManager.findFragmentByTag("DiskAlertDialog") as DialogFragment
        // The alert must not be cancelable, so only its button closes it, and that in turn must
        // finish the screen.
        assertFalse(alert.isCancelable)
        (alert.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Finishing may happen after the click returns, so the test polls for it.
        Phone.waitFor { camera.isFinishing }
    }

    @Test
    fun withoutACameraTheAlertShowsAndOkClosesTheScreen() {
        // scene(null) must lead to the camera_unavailable alert, and its OK button must close the
        // screen.
        scene(null)
        val camera = openCamera()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(camera.getString(R.string.camera_unavailable), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.waitFor { camera.isFinishing }
    }

    @Test
    fun captureDrawsTheTranslationOverThePictureAndHoldingShowsTheOriginal() {
        val camera = english()
        camera.capture()
        val overlay = camera.view(R.id.overlay)
        Phone.waitFor { overlay.visibility == View.VISIBLE }
        // The overlay must differ from the preview picture, which shows that text was drawn over
        // it.
        assertFalse(camera.shown(R.id.overlay).sameAs(camera.shown(R.id.iv_preview)))
        val preview = camera.view(R.id.iv_preview)
        // Holding a finger on the preview hides the overlay; releasing brings it back.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(View.GONE, overlay.visibility)
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(listOf("[fr] HELLO WORLD"), camera.translations())

        // Tapping the capture button in the result state returns the button to its camera state
        // and hides the overlay.
        tap(camera.button)
        assertEquals(camera.button.cameraState, camera.button.state)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun torchFollowsTheBoxIsOffWhilePausedAndComesBackAfterAResult() {
        val controller = Robolectric.buildActivity(CameraActivity::class.java).setup()
        val camera = controller.get()
        // The box is checked before capture. Capturing unchecks it, returning to the camera checks
        // it again, and pausing the activity unchecks it.
        tap(camera.torch)
        assertTrue(camera.torch.isChecked)
        camera.capture()
        assertFalse(camera.torch.isChecked)
        tap(camera.button)
        assertTrue(camera.torch.isChecked)
        controller.pause()
        assertFalse(camera.torch.isChecked)
    }

    @Test
    fun aPickedOrSharedPictureIsTranslated() {
        val uri = Uri.parse("content://media/external/images/media/42")
        // Registers a picture for this uri with two empty lines and then "GOOD MORNING" at height
        // 400. Only the non-empty line is expected in the translation.
        gallery(uri, picture("", "", "GOOD MORNING", height = 400))
        val camera = english()
        camera.capture()
        // The test goes back to the camera state, then opens the gallery with an ACTION_PICK
        // intent.
        tap(camera.button)
        tap(camera.view(R.id.iv_select_image))
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivers the uri as a successful pick result.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        camera.awaitResult()
        assertEquals(listOf("[fr] GOOD MORNING"), camera.translations())

        // An ACTION_SEND intent with EXTRA_STREAM must open straight onto the shared picture and
        // show the overlay.
        val shared = openCamera { action = Intent.ACTION_SEND; putExtra(Intent.EXTRA_STREAM, uri) }
        shared.awaitResult()
        assertEquals(View.VISIBLE, shared.view(R.id.overlay).visibility)
    }

    @Test
    fun theLanguagePickerSavesThePairAndTranslatesTheResultAgain() {
        val camera = english()
        camera.capture()
        tap(camera.view(R.id.tv_target_language))
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val wheel = sheet.findViewById<WheelView>(R.id.np_target_picker)!!
        // The wheel's height sets the row step, so the test waits for layout.
        Phone.waitFor { wheel.height > 0 }
        val from = wheel.selectedItemPosition
        // Finds the index of German among the first 200 items; first throws if none is "de".
        val to = (0 until 200).first { wheel.getItem<CustomLocale>(it).languageTag == "de" }
        // The step assumes the wheel is exactly five rows high. Moving the finger up by (to -
        // from) rows scrolls by that many rows; for example, from 3 to 7 the finger moves up 4
        // steps.
        val step = wheel.height / 5f
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 100f - (to - from) * step, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 100f - (to - from) * step, 0))
        tap(sheet.findViewById(R.id.submit_language)!!)
        // The progress bar going away marks the end of the new translation.
        Phone.waitFor { camera.view(R.id.progress).visibility == View.GONE }

        assertEquals("German", camera.text(R.id.tv_target_language))
        val saved = camera.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE)
        // The new pair must be saved under key_source_lang and key_target_lang in the
        // prefer_camera preferences.
        assertEquals("en" to "de", saved.getString("key_source_lang", null) to saved.getString("key_target_lang", null))
        assertEquals(listOf("[de] HELLO WORLD"), camera.translations())
    }

    @Test
    fun swapExchangesTheLanguages() {
        val camera = english()
        // The swap must exchange both labels and save French as the source.
        tap(camera.view(R.id.iv_exchange))
        assertEquals("French" to "English", camera.text(R.id.tv_source_language) to camera.text(R.id.tv_target_language))
        assertEquals("fr", camera.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).getString("key_source_lang", null))
    }

    @Test
    fun errorsShowTheirMessageAndTheStateFollows() {
        // A picture with no text must give the no_content_identified message and leave the overlay
        // hidden.
        scene(picture())
        val blank = english()
        blank.capture()
        assertEquals(blank.getString(R.string.no_content_identified), blank.toast())
        assertNotEquals(View.VISIBLE, blank.view(R.id.overlay).visibility)

        val broken = Uri.parse("content://media/external/images/media/7")
        // Three bytes that are not an image must show fail_toast with load_image_fail and leave
        // the button in its camera state.
        gallery(broken, byteArrayOf(1, 2, 3))
        val camera = openCamera { action = Intent.ACTION_SEND; putExtra(Intent.EXTRA_STREAM, broken) }
        Phone.waitFor { camera.view(R.id.fail_toast).visibility == View.VISIBLE }
        assertEquals(camera.getString(R.string.load_image_fail), camera.toast())
        assertEquals(camera.button.cameraState, camera.button.state)

        // Without network, tapping capture must show network_unavailable and return the button to
        // its camera state.
        Phone.setUp(network = false)
        val offline = english()
        tap(offline.button)
        Phone.waitFor { offline.findText(offline.getString(R.string.network_unavailable)) }
        assertEquals(offline.button.cameraState, offline.button.state)
    }

    @Test
    fun closeAndBackInV3AndV4() {
        val events = Events()
        val v3 = english()
        v3.capture()
        // In this style, the close button first leaves the result for the camera state, and only a
        // second tap finishes, after which PT_exit must appear in events.ids. Back behaves the
        // same way, while the V4 style finishes on the first tap even from a result.
        tap(v3.view(R.id.iv_finish))
        assertEquals(v3.button.cameraState, v3.button.state)
        tap(v3.view(R.id.iv_finish))
        assertTrue(v3.isFinishing)
        Phone.waitFor { "PT_exit" in events.ids }

        val back = english()
        back.capture()
        back.onBackPressedDispatcher.onBackPressed()
        assertEquals(back.button.cameraState, back.button.state)
        back.onBackPressedDispatcher.onBackPressed()
        assertTrue(back.isFinishing)

        val v4 = openCamera { putExtra("camera_style", CameraActivity.Style.V4) }
        v4.capture()
        tap(v4.view(R.id.iv_finish))
        assertTrue(v4.isFinishing)
    }
}
