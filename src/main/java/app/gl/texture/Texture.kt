/*
 * Wraps a GL texture object with a chosen texture unit and target, which default to unit 0 and the
 * external OES target. With no id given, it generates a name, binds it through withBinding,
 * allocates storage only when all five size and format values are present, and sets nearest
 * minification, linear magnification and edge clamping. A given id is used as it is, with no
 * allocation or parameter setup. bind selects the unit before binding the texture, and unbind
 * clears the binding before switching back to unit 0.
 */
package app.gl.texture

import android.opengl.GLES11Ext
import android.opengl.GLES20
import gl.Bindable
import gl.GlUtil
import gl.withBinding

class Texture @JvmOverloads constructor(
    val textureUnit: Int = GLES20.GL_TEXTURE0,
    val target: Int = GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
    textureId: Int? = null,
    width: Int? = null,
    height: Int? = null,
    internalFormat: Int? = null,
    format: Int? = null,
    type: Int? = null
) : Bindable {

    /**
     * A name is generated only when no id is passed; init uses the same null check, so setup runs
     * only on textures this object created.
     */
    val textureId: Int = textureId
    ?: IntArray(1).let {
        GLES20.glGenTextures(1, it, 0)
        GlUtil.checkGlError("glGenTextures")
        it[0]
    }

    init {
        if(textureId==null){
            withBinding(this){
                // If any of the five values is null, glTexImage2D is skipped and only the
                // parameters below are set; with a null data pointer the storage is allocated but
                // its contents are undefined.
                if (width != null && height != null && format != null && internalFormat != null && type != null)
                    GLES20.glTexImage2D(
                        target, 0,
                        internalFormat, width, height, 0,
                        format, type, null
                    )

                GLES20.glTexParameterf(
                    target,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST.toFloat()
                )
                GLES20.glTexParameterf(
                    target,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
                GLES20.glTexParameteri(
                    target,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE
                )
                GLES20.glTexParameteri(
                    target,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE
                )
                GlUtil.checkGlError("glTexParameter")
            }
        }
    }

    override fun bind() {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(target, textureId)
        GlUtil.checkGlError("bind")
    }


    override fun unbind() {
        GLES20.glBindTexture(target, 0)
        // The binding is cleared while textureUnit is still active, because glBindTexture acts on
        // the active unit; only then is unit 0 restored.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GlUtil.checkGlError("unbind")
    }
}
