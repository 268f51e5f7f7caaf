package app.ocr

import android.content.Context
import androidx.lifecycle.ViewModel
import app.ocr.engine.EngineHolder
import com.cylerex.translate.ocr.PhotoAnalyzer
import render.RenderManager

class PhotoTranslateViewModel(context: Context) : ViewModel() {
    /**
     * Stays unset until TranslatorInitFlow runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTranslator: Translator
    val context: Context
    val renderer: RenderManager
    init {
        this.context = context
        val analyzer = PhotoAnalyzer(context)
        renderer = EngineHolder.createRenderManager(context, analyzer)
    }
}
