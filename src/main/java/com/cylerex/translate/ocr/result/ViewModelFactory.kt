package com.cylerex.translate.ocr.result

/**
 * Stateless producer: every call builds a fresh ContrastEditViewModel with no arguments.
 */
object ViewModelFactory : ()->ContrastEditViewModel {
    override fun invoke() = ContrastEditViewModel()
}
