/*
 * Builds one render source from the original bitmap and the current translator, and emits it once
 * so it can be zipped with the translation.
 */
package app.ocr

import android.graphics.Bitmap
import android.util.Log
import com.cylerex.translate.ocr.datasource.RenderSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RenderFlow(private val viewModel: PhotoTranslateViewModel, private val bitmap: Bitmap) {
    fun asFlow(): Flow<RenderSource> = flow {
        Log.d("ocrlog", "start render:${System.currentTimeMillis()}")
        val renderSource = viewModel.renderer.createRenderSource(
                bitmap, viewModel.mTranslator
            )
        emit(renderSource)
    }
}
