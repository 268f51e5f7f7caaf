/*
 * Translates the recognized block texts and attaches the response to the shared CompleteResult,
 * then emits that same instance once. Each missing or empty stage throws NoContentException with
 * its own localized message.
 */
package app.ocr

import android.util.Log
import app.translate.TranslateClient
import com.photo.translation.R
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.exception.NoContentException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class TranslateFlow(
    private val completeResult: CompleteResult,
    private val viewModel: PhotoTranslateViewModel,
    private val sourceLanguage: String,
    private val targetLanguage: String
) {
    fun asFlow(): Flow<CompleteResult> = flow {
        val ocrResult = completeResult.ocrResult ?: throw NoContentException(
            viewModel.context.getString(R.string.no_content_identified)
        )
        Log.d("ocrlog", "start translate:${System.currentTimeMillis()}")
        val sourceTextList = ArrayList<String>()
        // Keeps block order. For example, three blocks reading A, B and C send the list [A, B, C]
        // in a single request.
        for (block in ocrResult.blocks) {
            sourceTextList.add(block.text)
        }
        if (sourceTextList.isEmpty()) {
            throw NoContentException(viewModel.context.getString(R.string.no_content_identified))
        }
        val translateClient = TranslateClient.getInstance(viewModel.context)
        val translateResponse = translateClient.translate(
            sourceLanguage,
            targetLanguage,
            sourceTextList
        )
        // A null result or null texts gives translate_fail, while an empty list gives the separate
        // no_trans_for_ocr message.
        val result = translateResponse.result
        val texts = result?.texts ?: throw NoContentException(
            viewModel.context.getString(R.string.translate_fail)
        )
        if (texts.isEmpty()) {
            throw NoContentException(viewModel.context.getString(R.string.no_trans_for_ocr))
        }
        // Stored only after every check passes, so RenderCombiner always sees a response with
        // non-empty texts.
        completeResult.transResponse = translateResponse
        emit(completeResult)
    }
}
