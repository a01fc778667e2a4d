/*
 * Picks the template for the current language, then fills its {key} placeholders from the pairs.
 * Without a Turkish template the English one is used.
 */
package kz.torvelia.core.i18n

fun localizedUiText(
    ru: String,
    kk: String,
    en: String,
    tr: String = en,
    vararg values: Pair<String, String>,
): String {
    val template = when (OptioStrings.currentLanguage) {
        OptioLanguage.Ru -> ru
        OptioLanguage.Kk -> kk
        OptioLanguage.En -> en
        OptioLanguage.Tr -> tr
    }
    var result = template
    // Pairs apply in order, e.g. name to Ali turns "Hi {name}" into "Hi Ali"; placeholders without
    // a pair stay as written.
    values.forEach { (key, value) ->
        result = result.replace("{$key}", value)
    }
    return result
}
