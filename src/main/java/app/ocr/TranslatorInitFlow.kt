/*
 * Picks a recognizer for the source language, stores it on the view model, then starts it with the
 * image metadata and language. It runs in onStart, so the choice is in place before recognition
 * and rendering read mTranslator.
 */
package app.ocr

import com.cylerex.translate.ocr.CloudVisionRecognizer
import com.cylerex.translate.ocr.datasource.TransParams
import app.util.SupportedLanguages
import image.ImageMetaData

class TranslatorInitFlow(private val viewModel: PhotoTranslateViewModel, private val sourceLanguage: String, private val settings: ImageMetaData) {
    operator fun invoke() {
        val context = viewModel.context
        // "hw" variant only: Chinese, Korean and Japanese always use TextRecognizerImpl
        val translator = if ("google" == "hw") {
            if (sourceLanguage == "zh"
                || sourceLanguage == "ko"
                || sourceLanguage == "ja"
                || !SupportedLanguages.nonLatinLanguages.contains(sourceLanguage)
                || !OcrConfig.useLocalOcr
            ) {
                TextRecognizerImpl(
                    context
                )
            } else CloudVisionRecognizer(context)
        } else {
            // A language listed in nonLatinLanguages, with OcrConfig.useLocalOcr on, uses
            // CloudVisionRecognizer. Any other language, or the switch turned off, uses
            // TextRecognizerImpl.
            if (SupportedLanguages.nonLatinLanguages.contains(sourceLanguage)
                && OcrConfig.useLocalOcr
            ) {
                CloudVisionRecognizer(context)
            } else {
                TextRecognizerImpl(context)
            }
        }
        viewModel.mTranslator = translator
        translator.translate(
            TransParams(
                metaData = settings,
                recognizeLanguage = sourceLanguage
            )
        )
    }
}
