package com.cylerex

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cylerex.example.Phone
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.base.view.CaptureButton
import com.photo.translation.R
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A picture of black lines of text on white as JPEG bytes; no lines gives a blank page. */
fun picture(vararg lines: String, height: Int = 240): ByteArray {
    // 320 px wide; lines sit 120 px apart from a baseline of 60, so the default 240 px height
    // holds two lines.
    val bitmap = Bitmap.createBitmap(320, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 40f }
    lines.forEachIndexed { i, line -> canvas.drawText(line, 20f, 60f + i * 120f, paint) }
    return java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
}

/** Puts the picture in front of the camera stand-in; null leaves the phone without a camera. */
fun scene(bytes: ByteArray?) {
    // ShadowSceneCamera reads this property on each call, so clearing it leaves the phone with no
    // camera.
    if (bytes == null) return System.clearProperty("camera.scene").let { }
    // The file must outlive this call, since the shadow reads it at each takePicture; it goes when
    // the JVM exits.
    val file = File.createTempFile("scene", ".jpg").apply { writeBytes(bytes); deleteOnExit() }
    System.setProperty("camera.scene", file.path)
}

/** Offers the picture in the gallery under the uri. */
fun gallery(uri: Uri, bytes: ByteArray) {
    // The supplier is called on each open, so the picture can be read more than once.
    shadowOf(Phone.app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
}

/**
 * A plain activity, only there to start the module's screens from.
 */
fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

fun openCamera(extras: Intent.() -> Unit = {}): CameraActivity =
    Robolectric.buildActivity(CameraActivity::class.java, Intent(Phone.app, CameraActivity::class.java).apply(extras)).setup().get()

/** Follows the intent that the activity started into the activity it names. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T =
    Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

fun Activity.view(id: Int): View = findViewById(id)
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

val Activity.button get() = findViewById<CaptureButton>(R.id.btn_control)

/** Waits until the screen shows a result, a success or a failure. */
fun Activity.awaitResult() = Phone.waitFor { button.state === button.resultState }

/** Taps the view a second after the last tap, so that it doesn't count as a double tap. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.performClick()
}

fun Activity.capture() {
    tap(button)
    awaitResult()
}

/** The picture that the screen shows, as a bitmap. */
fun Activity.shown(id: Int): Bitmap = (findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap

fun Activity.toast(): String = view(R.id.fail_toast_text).let { (it as TextView).text.toString() }

/** Records the module's analytics events as a host would receive them. */
class Events : BroadcastReceiver() {
    val received = mutableListOf<Intent>()
    val ids get() = received.map { it.getStringExtra("EXTRA_EVENT_ID") }
    init {
        // Registered on construction and never removed, so create it before the events are sent.
        LocalBroadcastManager.getInstance(Phone.app).registerReceiver(this, IntentFilter("ACTION_DATA_ANALYSIS"))
    }
    override fun onReceive(context: Context, intent: Intent) {
        received += intent
    }
}

/** True when a text view showing the text is in the screen's window. */
fun Activity.findText(text: String): Boolean {
    // Searches the whole view tree depth first, hidden views included.
    fun View.has(): Boolean = (this is TextView && this.text.toString() == text) ||
        (this is android.view.ViewGroup && (0 until childCount).any { getChildAt(it).has() })
    return window.decorView.has()
}
