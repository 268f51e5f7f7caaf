/*
 * For each OCR result, builds a translation flow and a render-source flow and zips them. zip
 * collects both at the same time, and because each emits once, combine runs once and yields one
 * Result.
 */
package app.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.zip

class TranslateAndRenderFlow(
    private val viewModel: PhotoTranslateViewModel,
    private val sourceLanguage: String,
    private val targetLanguage: String,
    private val bitmap: Bitmap
) {
    operator fun invoke(completeResult: CompleteResult): Flow<Result<CompleteResult>> {
        val translateFlow = TranslateFlow(
            completeResult = completeResult,
            viewModel = viewModel,
            sourceLanguage = sourceLanguage,
            targetLanguage = targetLanguage
        )
        val renderFlow = RenderFlow(
            viewModel = viewModel,
            bitmap = bitmap
        )
        // If either side throws, zip cancels the other side and the exception reaches the caller's
        // catch.
        return translateFlow.asFlow().zip(renderFlow.asFlow()) { translated, renderSource ->
            RenderCombiner(viewModel = viewModel).combine(translated, renderSource)
        }
    }
}
