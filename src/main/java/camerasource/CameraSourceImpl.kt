/*
 * Opens the first back-facing camera and shows its preview in a SurfaceView added to the given
 * container. The camera is released when the fragment's view is destroyed. capture and enableTorch
 * act only while a camera is open, and they report through the listener given to
 * setCameraListener. The rotation read at open time goes into the metadata of every picture. If
 * the camera cannot be opened, the fragment's cameraInitializeFail is called instead and no camera
 * is kept.
 */
package camerasource

import android.content.Context
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.cylerex.translate.camera.CameraFragment
import image.ImageMetaData
import media.CameraFacing
import media.ImageFormat
import java.io.IOException

/**
 * The back camera through the platform camera API, released with the fragment's view.
 */
@Suppress("DEPRECATION")
class CameraSourceImpl : CameraSource {
    /**
     * Null before startPreview, after a failed open, and after the view's ON_DESTROY; the other
     * methods return early while it is null.
     */
    private var camera: Camera? = null
    /**
     * The mounting rotation of the chosen camera in degrees, copied into every ImageMetaData as
     * rotation.
     */
    private var orientation = 0
    private var listener: CameraSource.CameraListener? = null

    override fun startPreview(context: Context, container: ViewGroup, fragment: CameraFragment) {
        val camera = try {
            val info = Camera.CameraInfo()
            // getCameraInfo refills the same info object on each call, and firstOrNull stops at
            // the first match. After the match, info still holds that camera's data, so the
            // orientation read next belongs to the chosen id.
            val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
                Camera.getCameraInfo(it, info)
                info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
            } ?: throw IOException("no back camera")
            orientation = info.orientation
            Camera.open(id)
        } catch (e: Exception) {
            // This catches both the missing back camera and any failure of Camera.open; the method
            // returns before a view is added.
            fragment.cameraInitializeFail(e)
            return
        }
        this.camera = camera
        val preview = SurfaceView(context)
        preview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The display can only be attached once the surface exists, so the preview starts
                // here and not right after open.
                camera.setPreviewDisplay(holder)
                camera.startPreview()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                this@CameraSourceImpl.camera?.stopPreview()
            }
        })
        container.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The observer is tied to the view lifecycle, not the fragment's, so each destroyed view
        // releases the camera and clears the field.
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                this.camera?.release()
                this.camera = null
            }
        })
    }

    /**
     * Hands the JPEG on with its size and the camera's rotation; the preview starts again after it.
     */
    override fun capture() {
        val camera = camera ?: return
        try {
            // takePicture stops the preview, so the JPEG callback restarts it first.
            camera.takePicture(null, null) { data, _ ->
                camera.startPreview()
                // inJustDecodeBounds reads only the size and decodes no pixels. Null or
                // undecodable data leaves no positive size, and that is reported as a failure.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                if (data != null) {
                    BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
                }
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    listener?.onPicturetakeFail(IOException("the camera gave no picture"))
                } else {
                    val metadata = ImageMetaData(bounds.outWidth, bounds.outHeight, orientation, CameraFacing.BACK, ImageFormat.JPEG)
                    listener?.onPicturetaked(data, metadata)
                }
            }
        } catch (e: RuntimeException) {
            listener?.onPicturetakeFail(e)
        }
    }

    override fun enableTorch(on: Boolean) {
        val camera = camera ?: return
        // switched is true only when the torch was asked to go on and the parameters were set
        // without error. Any other case, including a failure, is reported as 1 (off).
        val switched = try {
            camera.parameters = camera.parameters.apply {
                flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            }
            on
        } catch (e: RuntimeException) {
            false
        }
        listener?.onStatusChange(if (switched) 0 else 1)
    }

    override fun setCameraListener(listener: CameraSource.CameraListener) {
        this.listener = listener
    }
}
