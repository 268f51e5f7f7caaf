/*
 * Merges the translated result and a render source into one rendered bitmap. Missing translations
 * or a failed render become NoContentException with a localized message.
 */
package app.ocr

import com.photo.translation.R
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.datasource.RenderSource
import com.cylerex.translate.ocr.exception.NoContentException

class RenderCombiner(private val viewModel: PhotoTranslateViewModel) {
    fun combine(
        completeResult: CompleteResult,
        renderSource: RenderSource
    ): Result<CompleteResult> {
        val textList = completeResult.transResponse?.result?.texts ?: throw NoContentException(
            viewModel.context.getString(R.string.translate_fail)
        )
        // Draws with the translator chosen for this run. A null bitmap counts as failure, and a
        // good one is stored on the same CompleteResult that is returned.
        val bitmap = viewModel.renderer.renderResult(
            data = renderSource, texts = textList, translator = viewModel.mTranslator
        )
        if (bitmap != null) {
            completeResult.renderResult = bitmap
        } else {
            throw NoContentException(viewModel.context.getString(R.string.generate_bitmap_fail))
        }
        return Result.success(completeResult)
    }
}
