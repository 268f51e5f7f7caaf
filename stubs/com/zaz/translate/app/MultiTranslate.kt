// Stand-in for the host app's translation service, which a host app supplies and which can't be had
// here: each text comes back marked with its target language; nothing to translate answers null.
package com.zaz.translate.app

import android.app.Application
import android.os.Bundle

fun multiTranslate(application: Application, bundle: Bundle): Bundle? {
    val texts = bundle.getStringArrayList("texts") ?: return null
    val targets = bundle.getStringArrayList("targetLanguages") ?: return null
    if (texts.all { it.isBlank() }) {
        return null
    }
    val translations = ArrayList(texts.mapIndexed { index, text -> "[${targets[index]}] $text" })
    return Bundle().apply { putStringArrayList("translations", translations) }
}
