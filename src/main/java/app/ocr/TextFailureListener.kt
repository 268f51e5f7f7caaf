/*
 * Turns an ML Kit task failure into a resumed coroutine: it logs the exception and resumes with
 * it, so the suspended recognize call throws that same exception.
 */
package app.ocr

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.text.Text
import kotlin.Result
import kotlin.coroutines.Continuation

internal class TextFailureListener(private val continuation: Continuation<Text>) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d(
            "ocr_translate",
            "detect vision image fail",
            exception
        )
        continuation.resumeWith(Result.failure<Text>(exception))
    }
}
