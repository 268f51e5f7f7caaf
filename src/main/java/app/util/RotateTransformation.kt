/*
 * Glide bitmap transformation that rotates an image by a fixed angle and keys the cache by that
 * angle.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class RotateTransformation(@JvmField var rotationDegrees: Float) : BitmapTransformation() {

    /**
     * Writes the rotation angle into the cache key, so each angle is cached apart.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("RotateTransformation$rotationDegrees".toByteArray())


    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The requested output size is ignored and the whole source is rotated with filtering, so
        // 90 degrees turns 400×300 into 300×400.
        val matrix = Matrix().apply { postRotate(rotationDegrees) }
        return Bitmap.createBitmap(toTransform,0,0,toTransform.width,toTransform.height,matrix,true)
    }
}
