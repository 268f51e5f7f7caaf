package gl

import android.opengl.GLES20

object GlUtil {
    /**
     * Throws when the last GL call left an error, naming the operation.
     */
    @JvmStatic
    fun checkGlError(op: String) {
        // Reads and clears one error flag; other flags may still be set.
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException("$op: glError 0x${Integer.toHexString(error)}")
        }
    }
}
