/*
 * Maps reconciliation action and filter keys to UI labels in Russian, Kazakh, English and Turkish
 * by passing all four variants to localizedUiText. Keys are trimmed and lowercased before
 * matching, so " Map " matches "map".
 */
package kz.torvelia.core.main_utils.integrations

import kz.torvelia.core.i18n.localizedUiText

fun reconciliationText(
    ru: String,
    kk: String,
    en: String,
    tr: String,
    vararg values: Pair<String, String>
): String = localizedUiText(ru, kk, en, tr, *values)

/**
 * An unknown action, such as " Sync", is returned exactly as passed, untrimmed and not localized.
 */
fun reconciliationActionLabel(action: String): String = when (action.trim().lowercase()) {
    "map" -> reconciliationText("Сопоставить", "Сәйкестендіру", "Map", "Eslestir")
    "ignore" -> reconciliationText("Игнорировать", "Елемеу", "Ignore", "Yoksay")
    "replay" -> reconciliationText("Повторить", "Қайталау", "Replay", "Yeniden oynat")
    "run" -> reconciliationText("Запустить сверку", "Салыстыруды іске қосу", "Run scan", "Taramayi baslat")
    else -> action
}

/**
 * Unmatched filter values fall through unchanged, as in reconciliationActionLabel.
 */
fun reconciliationFilterLabel(value: String): String = when (value.trim().lowercase()) {
    "all" -> reconciliationText("Все", "Барлығы", "All", "Tumu")
    "critical" -> reconciliationText("Критические", "Маңызды", "Critical", "Kritik")
    "warning" -> reconciliationText("Предупреждения", "Ескертулер", "Warnings", "Uyarilar")
    else -> value
}
