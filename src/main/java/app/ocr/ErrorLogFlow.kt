/*
 * Logs a throwable at debug level and emits it downstream as a failed Result, so collectors
 * receive the error as a value.
 */
package app.ocr

import android.util.Log
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.flow.FlowCollector

class ErrorLogFlow() {
    suspend operator fun invoke(flowCollector: FlowCollector<Result<CompleteResult>>, throwable: Throwable) {
        Log.d("cjslog", "throwable", throwable)
        flowCollector.emit(Result.failure(throwable))
    }
}
