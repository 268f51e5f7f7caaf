/*
 * Translates the recognized text blocks and renders the translation onto the bitmap, returning a
 * Flow of Result. A translation flow and a render-source flow are zipped, and the render step runs
 * only once both have emitted. Problems surface as a thrown NoContentException rather than as
 * Result.failure.
 */
package app.ocr

import android.graphics.Bitmap
import app.translate.TranslateClient
import com.photo.translation.R
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.exception.NoContentException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.zip

class OcrTranslateFlow(private val vm: PhotoTranslateViewModel,
                        private val sourceLang:String,
                        private val targetLang:String,
                        private val bitmap: Bitmap) {

    suspend operator fun invoke(completeResult: CompleteResult): Flow<Result<CompleteResult>> {
        val transFlow = flow {
            val sourceTexts = arrayListOf<String>()
            // A missing OCR result or block list leaves the list empty, and the request is still
            // sent.
            completeResult.ocrResult?.blocks?.let {
                for (b in it) {
                    sourceTexts.add(b.text)
                }
            }

            val context = vm.context
            val client = TranslateClient.getInstance(context)
            val transResponse = client.translate(sourceLang, targetLang, sourceTexts)
            // A null result and an empty text list fail with different messages.
            val texts = transResponse.result?.texts ?: throw NoContentException(context.getString(R.string.translate_fail))
            if (texts.isEmpty()) {
                throw NoContentException(context.getString(R.string.no_trans_for_ocr))
            }

            // Stored only after the checks pass, so the zip step normally finds non-null texts.
            completeResult.transResponse = transResponse
            emit(completeResult)
        }

        val renderFlow = flow {
            val rendererSource = vm.renderer.createRenderSource(bitmap, vm.mTranslator)
            emit(rendererSource)
        }

        // Each source flow emits exactly once, so the zipped flow yields at most one Result.
        return transFlow.zip(renderFlow){
            result, rendererSource ->
            val transResponse = result.transResponse
            val texts = transResponse?.result?.texts
            if (texts != null) {
                val renderResult = vm.renderer.renderResult(rendererSource, texts, vm.mTranslator)
                // A null render result becomes an exception instead of a success with no image.
                if (renderResult != null) {
                    result.renderResult = renderResult
                    Result.success(result)
                } else {
                    throw NoContentException(vm.context.getString(R.string.generate_bitmap_fail))
                }
            } else {
                throw NoContentException(vm.context.getString(R.string.translate_fail))
            }
        }
    }
}
