package com.cylerex.translate.ocr.exception

/**
 * A recognition or translation step that has nothing to show; the message is shown to the user.
 */
class NoContentException(message: String) : Exception(message)
