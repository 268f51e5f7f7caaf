/*
 * Resumes the recognize coroutine when ML Kit finishes. An empty block list is treated as a
 * failure: the coroutine resumes with NoContentException and a localized message, so recognize
 * never gets a Text without blocks from this listener. Otherwise the Text is passed on unchanged.
 */
package app.ocr

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.text.Text
import com.photo.translation.R
import com.cylerex.translate.ocr.exception.NoContentException
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class TextSuccessListener(
    private val continuation: Continuation<Text>,
    private val recognizer: TextRecognizerImpl
) : OnSuccessListener<Text> {

    override fun onSuccess(result: Text) {
        if (result.textBlocks.isEmpty()) {
            Log.d("ocr_translate", "success with no content")
            val throwable: Throwable =
                NoContentException(recognizer.context.getString(R.string.no_content_identified))
            continuation.resumeWith(Result.failure<Text>(throwable))
            return
        }
        Log.d(
            "ocr_translate",
            "success with text blocks, size:${result.textBlocks.size}"
        )
        continuation.resume(result)
    }
}
