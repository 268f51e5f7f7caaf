/*
 * Works as a flow block: it stores the translator's last OCR output in the shared result and emits
 * that result once. If the translator holds no result, it throws NoContentException with a
 * localized message and emits nothing.
 */
package app.ocr

import com.photo.translation.R
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.exception.NoContentException
import kotlinx.coroutines.flow.FlowCollector

class OcrFlowProducer(
    private val owner: PhotoTranslateViewModel,
    private val result: CompleteResult
) :suspend (FlowCollector<CompleteResult>) -> Unit{
    override suspend operator fun invoke(collector: FlowCollector<CompleteResult>) {
        val ocrResult = owner.mTranslator.getLastResult()
            ?: throw NoContentException(
                owner.context.getString(
                    R.string.no_trans_for_ocr
                )
            )
        result.ocrResult = ocrResult
        collector.emit(result)
    }
}
