/*
 * Turns a photo into a rendered translation and exposes the result as LiveData of Result. In
 * ocrTranslate, onStart runs TranslatorInitFlow before the recognition body, so mTranslator is set
 * before any later step reads it. retranslate skips that step and reuses the translator already
 * stored. flowOn moves all upstream work to Dispatchers.Default. Each returned LiveData starts
 * collecting only once it is observed.
 */
package app.ocr

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import app.ocr.engine.EngineHolder
import com.cylerex.translate.ocr.PhotoAnalyzer
import com.cylerex.translate.ocr.datasource.CompleteResult
import image.ImageMetaData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import render.RenderManager

class PhotoTranslateViewModel(context: Context) : ViewModel() {
    /**
     * TranslatorInitFlow is the only code here that sets this. The render steps read it, so
     * calling retranslate before any ocrTranslate throws UninitializedPropertyAccessException,
     * which catch emits as a failure.
     */
    lateinit var mTranslator: Translator
    val context: Context
    val renderer: RenderManager
    init {
        this.context = context
        val analyzer = PhotoAnalyzer(context)
        renderer = EngineHolder.create(context, analyzer)
    }

    /**
     * Chooses the recognizer, recognizes the picture, then translates and renders it, off the main
     * thread; any error reaches the observer as a failure.
     */
    fun ocrTranslate(
        bitmap: Bitmap,
        metadata: ImageMetaData,
        sourceLanguage: String,
        targetLanguage: String
    ): LiveData<Result<CompleteResult>> =
        flow { OcrRecognizeFlow(this@PhotoTranslateViewModel, bitmap, CompleteResult())(this) }
            .onStart { TranslatorInitFlow(this@PhotoTranslateViewModel, sourceLanguage, metadata)() }
            .flatMapConcat(TranslateAndRenderFlow(this, sourceLanguage, targetLanguage, bitmap)::invoke)
            .catch { ErrorLogFlow()(this, it) }
            .flowOn(Dispatchers.Default)
            .asLiveData()

    /**
     * Translates and renders the last OCR result again with new languages.
     */
    fun retranslate(bitmap: Bitmap, sourceLanguage: String, targetLanguage: String): LiveData<Result<CompleteResult>> =
        flow(OcrFlowProducer(this, CompleteResult()))
            .flatMapConcat(TranslateAndRenderFlow(this, sourceLanguage, targetLanguage, bitmap)::invoke)
            .catch { TranslateErrorFlow().emitError(this, it) }
            .flowOn(Dispatchers.Default)
            .asLiveData()
}
