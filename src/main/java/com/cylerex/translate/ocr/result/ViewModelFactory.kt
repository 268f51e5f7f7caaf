package com.cylerex.translate.ocr.result

import app.translate2.EmptyViewModel

/**
 * Stateless producer: every call builds a fresh EmptyViewModel with no arguments.
 */
object ViewModelFactory : ()->EmptyViewModel {
    override fun invoke() = EmptyViewModel()
}
