/*
 * Runs text recognition on one bitmap and emits the constructor's CompleteResult with its OCR
 * result filled in.
 */
package app.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.FlowCollector

class OcrRecognizeFlow(private val vm: PhotoTranslateViewModel,
                       private val bitmap: Bitmap,
                       private val completeResult: CompleteResult) {

    suspend operator fun invoke(flowCollector: FlowCollector<CompleteResult>) {
        val ocrResult = vm.mTranslator.recognize(bitmap)
        // Mutates the shared object in place, so later steps see the OCR blocks.
        completeResult.ocrResult = ocrResult
        flowCollector.emit(completeResult)
    }
}
