/*
 * Picks a key's template for a language (ru, kk, en or tr) and fills its placeholders; for
 * example, the template "Hi {n}" with "n" to "Ann" gives "Hi Ann".
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings

/**
 * Reads OptioStrings.currentLanguage on every call, so the result follows the language at that
 * moment.
 */
fun manufacturerText(
    key: ManufacturerText,
    vararg values: Pair<String, String>
): String = manufacturerTextFor(key, OptioStrings.currentLanguage, *values)

fun manufacturerTextFor(
    key: ManufacturerText,
    language: OptioLanguage,
    vararg values: Pair<String, String>
): String {
    // The when covers every OptioLanguage value, so a new language fails to compile until it is
    // mapped here.
    val source = when (language) {
        OptioLanguage.Ru -> key.ru
        OptioLanguage.Kk -> key.kk
        OptioLanguage.En -> key.en
        OptioLanguage.Tr -> key.tr
    }
    // Each pair replaces its "{name}" placeholder in the localized template.
    return values.fold(source) { text, (name, value) ->
        text.replace("{$name}", value)
    }
}
