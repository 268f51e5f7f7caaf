package com.cylerex

import android.view.View
import android.widget.ImageView
import com.cylerex.example.Phone
import com.cylerex.translate.activity.CameraActivity
import com.photo.translation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ControllerTest {
    @Before
    fun setUp() {
        Phone.setUp()
        scene(picture("HELLO WORLD"))
    }

    @Test
    fun startCameraCollectionOpensTheCameraScreenWithTheLanguages() {
        val camera = host().also { TranslationController.startCameraCollection(it, "en", "fr") }.let { follow(it, CameraActivity::class.java) }
        assertEquals("English", camera.text(R.id.tv_source_language))
        assertEquals("French", camera.text(R.id.tv_target_language))
        camera.capture()
        assertEquals(View.VISIBLE, camera.view(R.id.overlay).visibility)
    }
}
