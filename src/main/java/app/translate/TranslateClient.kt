/*
 * Process-wide client that sends a batch of texts to multiTranslate in one Bundle and maps the
 * reply to a TransResponse. getInstance uses double-checked locking on a volatile field and keeps
 * only the application context.
 */
package app.translate

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cylerex.translate.network.Result
import com.cylerex.translate.network.TransResponse
import com.zaz.translate.app.multiTranslate
import java.util.ArrayList

class TranslateClient(private val context: Context) {
    companion object {
        @Volatile
        var instance: TranslateClient? = null

        /**
         * The single client, created once from the application context.
         */
        @JvmStatic
        fun getInstance(context: Context): TranslateClient =
            instance ?: synchronized(TranslateClient::class.java) {
                instance ?: TranslateClient(context.applicationContext).also { instance = it }
            }
    }

    fun translate(
        from: String, to: String, texts: ArrayList<String>
    ): TransResponse {
        val request = Bundle().apply {
            putStringArrayList("texts", texts)
        }

        val sourceLanguages = mutableListOf<String>()
        val targetLanguages = mutableListOf<String>()
        // Builds source and target lists as long as texts, one language pair for each text; three
        // texts from "en" to "fr" give three "en" entries and three "fr" entries.
        for (i in texts.indices) {
            sourceLanguages.add(from)
            targetLanguages.add(to)
        }
        request.putStringArrayList("sourceLanguages", ArrayList(sourceLanguages))
        request.putStringArrayList("targetLanguages", ArrayList(targetLanguages))

        val transData =
            multiTranslate(context.applicationContext as Application, request)
        // Code 1000 with the translations when the reply has a non-empty "translations" list; a
        // null reply, a missing key or an empty list all give code 2000 with "translate error" and
        // no result.
        return transData?.getStringArrayList("translations")?.takeIf { it.isNotEmpty() }
            ?.let { TransResponse(1000, "", Result(it)) } ?: TransResponse(
            2000, "translate error", null
        )
    }
}
