/*
 * Hosts the camera screen and gates it on runtime permissions and free storage. If any permission
 * is missing, onCreate requests them with code 100 and onRequestPermissionsResult later builds the
 * screen or finishes; otherwise the layout is set at once. In both paths showScreenshot then hands
 * any screenshot from the intent to the CameraFragment. Separately, a free-space check shows a
 * non-cancelable DiskAlertDialog, whose dismissal finishes the activity. Launcher builds the start
 * intent.
 */
package com.cylerex.translate.activity

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.permission.Permissions
import app.util.Analytics
import com.photo.translation.R
import com.cylerex.translate.camera.CameraFragment
import java.io.File
import dialog.DiskAlertDialog

class CameraActivity : AppCompatActivity(), DiskAlertDialog.Callback {
    companion object {
        /**
         * Exposed as a static field so Java callers can reach it without going through Companion.
         */
        @JvmField
        val launcher = Launcher()

    }

    @Keep
    enum class Style {
        V3, V4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without permissions no layout is set; the screen is built later in
        // onRequestPermissionsResult, while the disk check below runs on this pass.
        if (!hasPermissions(this)) {
            // The request code 100 must match the check in onRequestPermissionsResult, or the
            // granted case never sets the layout.
            ActivityCompat.requestPermissions(
                this,
                Permissions.permissions,
                100
            )
        } else {
            setContentView(R.layout.activity_camerax)
            Analytics.trackEvent(this, "PT_enter")
            // Runs after setContentView so the R.id.container lookup inside it happens once the
            // layout is in place.
            showScreenshot()
        }
        // Stays -1 when storage is not mounted, which fails the threshold below and so shows the
        // dialog.
        var space: Long = -1
        if ("mounted" == Environment.getExternalStorageState()) {
            val sf =
                StatFs(Environment.getExternalStorageDirectory().path)
            val size = sf.blockSizeLong
            val availCount = sf.availableBlocksLong
            // Bytes divided by 1024 gives KiB. For example, 4096-byte blocks × 10,000 free =
            // 40,960,000 bytes = 40,000 KiB, which passes the 30,720 KiB limit.
            space = availCount * size / 1024
        }
        // 30 * 1024 KiB is a 30 MiB minimum.
        val isDiskSpace = space >= 30 * 1024

        //  存储空间不足
        if (!isDiskSpace) {
            val alertDialog = DiskAlertDialog()
            // Non-cancelable, so the dialog can only close through its own control, which reaches
            // onDiskAlertDismissed and finishes the activity.
            alertDialog.isCancelable = false
            alertDialog.show(supportFragmentManager, "DiskAlertDialog")
        } else {
            // The notification-entry event is tracked only when space is sufficient. A null action
            // compares as not equal rather than throwing.
            if (intent.action.equals(
                    "com.cylerex.translate.CAMERA_PENDING",
                    false
                )
            ) {
                Analytics.trackEvent(this, "SE_notification_pt_enter")
            }
        }

    }

    override fun onDiskAlertDismissed() {
        finish()
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    class Launcher {
        /**
         * Opens the camera screen for a result, passing the optional
         * source and target languages and the style.
         *
         * @param context
         * @param src
         * @param tgt
         * @param req
         */
        fun startCamera(
            context: Activity,
            src: String?,
            tgt: String?,
            req: Int,
            style: Style
        ) {
            // The extra keys here are the names the camera screen must read back.
            val i = Intent(context, CameraActivity::class.java)
            i.putExtra("camera_style", style)
            if (src != null) {
                i.putExtra("camera_source_language", src)
            }
            if (tgt != null) {
                i.putExtra("camera_target_language", tgt)
            }
            context.startActivityForResult(i, req)
        }
    }

    /**
     * Stops at the first permission not granted. An empty permission list counts as all granted.
     */
    fun hasPermissions(context: Context): Boolean {
        for (p in Permissions.permissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    p
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Results for other request codes only reach super.
        if (requestCode == 100) {
            // Re-checks the live grant state instead of reading grantResults, so any still-missing
            // permission finishes the activity.
            if (hasPermissions(applicationContext)) {
                setContentView(R.layout.activity_camerax)
                showScreenshot()
                Analytics.trackEvent(this, "PT_enter")
            } else {
                finish()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun showScreenshot() {
        // On Q and later the screenshot arrives as a MediaStore row id. Earlier versions pass a
        // file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val id = intent.getLongExtra(
                "screenshot_id",
                -1
            )
            // -1 is the default for an absent extra, so nothing is loaded.
            if (id != -1L) {
                Log.d("cjslog", "screen shot:$id")
                val cameraFragment =
                    supportFragmentManager.findFragmentById(R.id.container) as? CameraFragment
                if (cameraFragment != null) {
                    // Builds the content Uri for that id under external images.
                    val screenshotUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    // Screenshot mode is switched on before the image is handed over.
                    cameraFragment.setScreenShotMode(true)
                    cameraFragment.setImageFromShot(screenshotUri)
                }
            }
        } else {
            val screenshot =
                intent.getStringExtra("screenshot_path")
            if (!screenshot.isNullOrEmpty()) {
                Log.d("cjslog", "screen shot:$screenshot")
                val cameraFragment =
                    supportFragmentManager.findFragmentById(R.id.container) as? CameraFragment
                if (cameraFragment != null) {
                    val screenshotFile = File(
                        screenshot
                    )
                    Log.d("cjslog", "file exsist:" + screenshotFile.exists())
                    val screenshotUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(
                            this,
                            "$packageName.fileProvider",
                            screenshotFile
                        )
                    } else {
                        Uri.fromFile(screenshotFile)
                    }
                    cameraFragment.setScreenShotMode(true)
                    cameraFragment.setImageFromShot(screenshotUri)
                }
            }
        }
    }
}
