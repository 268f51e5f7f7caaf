/*
 * Sets up EGL on the default display in the constructor. It initializes the display, chooses one
 * config with 8-bit RGBA channels that can render OpenGL ES 2, and creates a context with that
 * config and no shared context. Every failure throws RuntimeException. createWindowSurface builds
 * surfaces with the same config as the context, so the two stay compatible; releaseSurface
 * destroys such a surface.
 */
package gl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

/**
 * An EGL display with an OpenGL ES 2 context and the RGBA8888 config its surfaces use.
 */
class EglCore {
    val eglDisplay: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private val eglConfig: EGLConfig
    val eglContext: EGLContext

    init {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }
        val version = IntArray(2)
        // The major and minor version are written into version[0] and version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Asks for at most one config. A count of 0 means nothing matched, even when the call
        // itself succeeded.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw RuntimeException("unable to find an RGBA8888 ES2 EGLConfig")
        }
        eglConfig = configs[0]!!
        eglContext = EGL14.eglCreateContext(
            eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        // A failed eglCreateContext leaves an EGL error, which this check turns into an exception.
        checkEglError("eglCreateContext")
    }

    fun createWindowSurface(surface: Any): EGLSurface {
        // The attribute list holds only the terminator, so the surface takes default attributes.
        val eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun releaseSurface(eglSurface: EGLSurface) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
    }

    private fun checkEglError(op: String) {
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            throw RuntimeException("$op: EGL error 0x${Integer.toHexString(error)}")
        }
    }
}
