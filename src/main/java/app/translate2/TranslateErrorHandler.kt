/*
 * Emits a caught throwable downstream as a single Result.failure, so collectors get the error as a
 * value.
 */
package app.translate2

import com.cylerex.translate.network.TransResponse
import kotlinx.coroutines.flow.FlowCollector

class TranslateErrorHandler {
    suspend fun FlowCollector<Result<TransResponse>>.handle(throwable: Throwable) {
        emit(Result.failure(throwable))
    }
}
