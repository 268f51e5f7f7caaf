package image

import media.CameraFacing
import media.ImageFormat

/**
 * Size and orientation of a picture as it left the camera or the gallery.
 */
data class ImageMetaData(
    val width: Int,
    val height: Int,
    val rotation: Int,
    val facing: CameraFacing,
    val format: ImageFormat
)
