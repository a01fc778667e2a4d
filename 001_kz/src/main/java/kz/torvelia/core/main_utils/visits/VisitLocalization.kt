/*
 * Picks one of four language variants through the shared localizer, forwarding the key–value pairs
 * unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kotlin.Pair
import kz.torvelia.core.i18n.localizedUiText

fun visitText(
    ru: String,
    kk: String,
    en: String,
    tr: String,
    vararg values: Pair<String, String>,
): String = localizedUiText(ru, kk, en, tr, *values)
