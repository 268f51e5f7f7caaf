/*
 * Logs the throwable and emits it as Result.failure, so the observer gets a failure value, not an
 * exception.
 */
package app.ocr

import android.util.Log
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.FlowCollector

class TranslateErrorFlow {
    suspend fun emitError(
        collector: FlowCollector<Result<CompleteResult>>,
        throwable: Throwable
    ) {
        Log.d("ocrlog", "translate error", throwable)
        collector.emit(Result.failure(throwable))
    }
}
