/*
 * Builds the base wrapper on a window surface that eglCore creates from the given SurfaceTexture;
 * release only calls the base release.
 */
package app.egl

import android.graphics.SurfaceTexture
import gl.EglCore

public open class EglWindowSurface(eglCore: EglCore, surfaceTexture: SurfaceTexture) :
    EglSurfaceBase(eglCore, eglCore.createWindowSurface(surfaceTexture)) {

    override fun release() {
        return super.release()
    }
}
