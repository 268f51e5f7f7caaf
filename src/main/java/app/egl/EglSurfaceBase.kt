/*
 * Wraps an EGL surface together with the EglCore that owns it, so subclasses can release the
 * surface and capture its pixels. Width and height start at -1. saveFrame queries EGL for any size
 * that is still negative, reads the framebuffer with glReadPixels and compresses it through a
 * Bitmap. saveFrame needs this surface and its core's context to be current on the calling thread,
 * and throws otherwise. After release, eglSurface holds EGL_NO_SURFACE and both sizes are back to
 * -1.
 */
package app.egl

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import gl.EglCore
import gl.GlUtil
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

public abstract class EglSurfaceBase(eglCore: EglCore, eglSurface: EGLSurface) {
    public var eglCore: EglCore = eglCore
    public var eglSurface: EGLSurface = eglSurface
    public var height: Int = 0
    public var width: Int = 0

    // A negative size means it is queried from the surface when needed
    init {
        width = -1;
        height = -1;
    }

    public open fun release() {
        // The surface is handed back to eglCore before the field is cleared, so releaseSurface
        // gets the live handle and not EGL_NO_SURFACE.
        this.eglCore.releaseSurface(this.eglSurface)
        this.eglSurface = EGL14.EGL_NO_SURFACE
        this.height = -1
        this.width = -1
    }

    public fun isCurrent(): Boolean {
        // Both must match: another surface being current on the same context counts as not
        // current.
        return this.eglCore.eglContext == EGL14.eglGetCurrentContext() && this.eglSurface == EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
    }

    public fun saveFrame(os: OutputStream, compressFormat: Bitmap.CompressFormat) {
        if (isCurrent()) {
            var width2 = this.width
            if (width2 < 0) {

                var temp = intArrayOf(0)
                EGL14.eglQuerySurface(this.eglCore.eglDisplay,  this.eglSurface, EGL14.EGL_WIDTH,temp,0)
                width2 = temp[0]
            }
            var height2 = this.height
            if (height2 < 0) {
                var temp2 = intArrayOf(0)
                EGL14.eglQuerySurface(this.eglCore.eglDisplay,  this.eglSurface, EGL14.EGL_HEIGHT,temp2,0)
                height2 = temp2[0]
            }

            // Four bytes per RGBA pixel; a 720x1280 surface needs 720 * 1280 * 4 = 3,686,400
            // bytes.
            val buffer = ByteBuffer.allocateDirect(width2 * height2 * 4)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            GLES20.glReadPixels(0, 0, width2, height2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
            GlUtil.checkGlError("glReadPixels")
            // copyPixelsFromBuffer reads from the buffer's current position, so the position goes
            // back to the start first.
            buffer.rewind()
            val bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            // The quality value of 90 affects lossy formats such as JPEG and is ignored for PNG.
            bitmap.compress(compressFormat, 90, os)
            bitmap.recycle()
            return
        }
        // Reached only when isCurrent() is false.
        throw RuntimeException("Expected EGL context/surface is not current")
    }
}
