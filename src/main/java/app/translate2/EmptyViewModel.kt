/*
 * Runs a TranslateFlow on the IO dispatcher and turns any exception into a failure Result through
 * TranslateErrorHandler. The result is exposed as LiveData, which starts collecting when it gets
 * an active observer.
 */
package app.translate2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.cylerex.translate.network.TransResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Holds no state; it only serves as the receiver for doTranslate.
 */
class EmptyViewModel : ViewModel()

/**
 * Translates the pieces off the main thread; an error reaches the observer as a failure.
 */
fun EmptyViewModel.doTranslate(
    context: Context,
    from: String,
    to: String,
    pieces: ArrayList<String>
): LiveData<Result<TransResponse>> =
    flow { with(TranslateFlow(context, from, to, pieces)) { collect() } }
        .catch { with(TranslateErrorHandler()) { handle(it) } }
        .flowOn(Dispatchers.IO)
        .asLiveData()
