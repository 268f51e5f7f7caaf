// Stand-in for ML Kit's InputImage.fromBitmap, whose usage logging needs ML Kit's native context: a
// Robolectric shadow that builds the same InputImage without logging.
package ocr

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(value = InputImage::class, isInAndroidSdk = false)
class ShadowInputImage {
    companion object {
        @JvmStatic
        @Implementation
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = ReflectionHelpers.callConstructor(
            InputImage::class.java,
            ClassParameter.from(Bitmap::class.java, bitmap),
            ClassParameter.from(Int::class.javaPrimitiveType, rotationDegrees)
        )
    }
}
