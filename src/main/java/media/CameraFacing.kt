/*
 * The side of the device the camera that took a picture faced.
 */
package media

enum class CameraFacing {
    BACK
}
