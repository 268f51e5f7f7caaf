/*
 * Sets up the Robolectric environment the module expects: the camera permission, mounted external
 * storage with a set amount of free space, and an active network, each adjustable through setUp's
 * parameters. waitFor lets tests block on work the module does on other threads while it keeps
 * delivering main-looper messages.
 */
package com.cylerex.example

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

/** What a phone gives the module under Robolectric: the camera permission, a network, storage with room. */
object Phone {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun setUp(freeBytes: Long = 1L shl 30, network: Boolean = true, cameraGranted: Boolean = true) {
        if (cameraGranted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA) else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Space is counted in 4096-byte blocks: the default 1 shl 30 bytes gives 262144 available
        // blocks out of 1 shl 20.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 20, (freeBytes / 4096).toInt())
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (network) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // With network false the capabilities have no transport, so the active network reports
        // none.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper until the condition holds, while the module's background work goes on. */
    fun waitFor(seconds: Int = 30, condition: () -> Boolean) {
        // The deadline is in milliseconds (30 s by default); check throws IllegalStateException
        // "timed out" once it passes.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping between idles gives background threads time to post their results.
            Thread.sleep(20)
        }
    }
}
