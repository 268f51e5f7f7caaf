package camerasource

import android.content.Context
import android.view.ViewGroup
import com.cylerex.translate.camera.CameraFragment
import image.ImageMetaData

/**
 * The camera behind the camera screen: a preview in a container, pictures and the torch.
 */
interface CameraSource {
    fun startPreview(context: Context, container: ViewGroup, fragment: CameraFragment)
    fun capture()
    fun enableTorch(on: Boolean)
    fun setCameraListener(listener: CameraListener)

    interface CameraListener {
        // In the camera source, data holds the JPEG bytes and metadata holds its size and the
        // camera's rotation.
        fun onPicturetaked(data: ByteArray, metadata: ImageMetaData)
        fun onPicturetakeFail(exception: Exception)

        /**
         * 0: torch switched on, 1: torch switched off
         */
        fun onStatusChange(state: Int)
    }
}
