/*
 * Holds the runtime permissions to request, here the camera alone.
 */
package app.permission

import android.Manifest

object Permissions {
    @JvmField
    val permissions = arrayOf(
            Manifest.permission.CAMERA
    )
}
