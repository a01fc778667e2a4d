/*
 * Picks one of four language variants through the shared localizer, forwarding the key–value pairs
 * unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kotlin.Pair
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText

fun visitText(
    ru: String,
    kk: String,
    en: String,
    tr: String,
    vararg values: Pair<String, String>,
): String = localizedUiText(ru, kk, en, tr, *values)

// Keyed form: fills each {name} placeholder of the key's text with its paired value.
fun visitText(key: OptioStringKey, values: Array<Pair<String, String>>): String =
    values.fold(OptioStrings.t(key)) { text, (name, value) -> text.replace("{$name}", value) }
