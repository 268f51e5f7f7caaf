/*
 * Makes sure the shared TranslateClient exists and sends the texts for translation. It then emits
 * the response once, wrapped as a success.
 */
package app.translate2

import android.content.Context
import com.cylerex.translate.network.TransResponse
import kotlinx.coroutines.flow.FlowCollector
import app.translate.TranslateClient

class TranslateFlow(
    private val context: Context,
    private val from: String,
    private val to: String,
    private val texts: ArrayList<String>
) {
    suspend fun FlowCollector<Result<TransResponse>>.collect() {
        // 双重检查，按需创建单例
        if (TranslateClient.instance == null) {
            synchronized(TranslateClient::class.java) {
                if (TranslateClient.instance == null)
                    // The application context is used because the singleton outlives this flow.
                    TranslateClient.instance = TranslateClient(context.applicationContext)
            }
        }
        // An exception thrown here skips the emit and propagates to the caller's catch.
        val response = TranslateClient.instance!!
            .translate(from, to, texts)
        emit(Result.success(response))
    }
}
