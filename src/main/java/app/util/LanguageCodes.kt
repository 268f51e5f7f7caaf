/*
 * Merges the comma-separated code lists of SupportedLanguages into one list without duplicates.
 * Each order property lazily sorts that list by the language names a reader of one device language
 * sees, using that language's collation rules.
 */
package app.util

import java.text.Collator
import java.util.Locale

/**
 * The codes the module knows, and their orders by name for readers of a few device languages.
 */
object LanguageCodes {
    /**
     * distinct keeps the first place of a repeated code; for example "en,fr" followed by "fr,de"
     * gives en, fr, de.
     */
    val codes: List<String> by lazy {
        listOf(SupportedLanguages.latinLanguages, SupportedLanguages.nonLatinLanguages, SupportedLanguages.allLanguages)
            .flatMap { it.split(",") }
            .distinct()
    }

    val defaultOrder by lazy { orderIn(Locale.ENGLISH) }
    val chineseOrder by lazy { orderIn(Locale.CHINESE) }
    val frenchOrder by lazy { orderIn(Locale.FRENCH) }
    val germanOrder by lazy { orderIn(Locale.GERMAN) }
    val koreanOrder by lazy { orderIn(Locale.KOREAN) }
    val japaneseOrder by lazy { orderIn(Locale.JAPANESE) }
    val portugueseOrder by lazy { orderIn(Locale("pt")) }
    val spanishOrder by lazy { orderIn(Locale("es")) }

    private fun orderIn(locale: Locale): List<String> {
        val collator = Collator.getInstance(locale)
        // The sort key is each code's language name written in the reader's language, so under
        // Locale.GERMAN the code de sorts as "Deutsch".
        return codes.sortedWith(compareBy(collator) { Locale.forLanguageTag(it).getDisplayLanguage(locale) })
    }
}
