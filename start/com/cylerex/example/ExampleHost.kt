/*
 * Example host, run as a Robolectric test: ExampleHost launches ExampleHostActivity with source
 * and target extras taken from system properties. In onCreate the activity registers for the
 * module's analytics broadcasts, hands the languages to TranslationController and starts the
 * camera screen. The test then follows that started intent into the CameraActivity, waits for it
 * to be laid out, prints its class and language labels, and draws its window into a PNG file.
 */
package com.cylerex.example

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cylerex.TranslationController
import com.cylerex.translate.activity.CameraActivity
import com.photo.translation.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * An example host app: it opens the module's camera screen and forwards the module's analytics
 * events, here by printing them.
 */
class ExampleHostActivity : Activity() {
    /**
     * Prints each analytics event id with its params; an event without params prints an empty
     * string in their place.
     */
    private val events = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            println("event ${intent.getStringExtra("EXTRA_EVENT_ID")} ${intent.getSerializableExtra("EXTRA_EVENT_PARAMS") ?: ""}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the camera is started, so events sent from the camera screen reach
        // this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(events, IntentFilter("ACTION_DATA_ANALYSIS"))
        // Both extras are required; launching without them throws here. ExampleHost always
        // supplies them, defaulting to en and fr.
        val source = intent.getStringExtra("source")!!
        val target = intent.getStringExtra("target")!!
        // The languages are set on the controller properties and are also passed to
        // startCameraCollection.
        TranslationController.sourceLanguage = source
        TranslationController.targetLanguage = target
        TranslationController.startCameraCollection(this, source, target)
    }
}

/**
 * The start, run under Robolectric: -Dsource and -Dtarget name the languages (en and fr when not
 * given), -Dcamera.scene the picture in front of the camera, -Dscreenshot the PNG to write.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    @Test
    fun start() {
        Phone.setUp()
        val launch = Intent(Phone.app, ExampleHostActivity::class.java)
            .putExtra("source", System.getProperty("source", "en"))
            .putExtra("target", System.getProperty("target", "fr"))
        // setup() runs onCreate, so by this point the host has already asked for the camera
        // screen.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java, launch).setup().get()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // A window that has not been laid out has width 0, and Bitmap.createBitmap would throw on
        // a zero size.
        Phone.waitFor { camera.window.decorView.width > 0 }
        println("screen ${camera.javaClass.name}")
        println("languages ${camera.findViewById<TextView>(R.id.tv_source_language).text} -> ${camera.findViewById<TextView>(R.id.tv_target_language).text}")
        val decor = camera.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        // The default path is relative, so it resolves against the working directory; absoluteFile
        // makes the printed path complete.
        val file = File(System.getProperty("screenshot", "target/camera-screen.png")).absoluteFile
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot $file")
    }
}
