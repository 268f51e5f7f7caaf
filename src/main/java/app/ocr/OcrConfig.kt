/*
 * Global mutable switch that TranslatorInitFlow reads when picking each run's recognizer.
 */
package app.ocr

object OcrConfig {
    var useLocalOcr = true
}
