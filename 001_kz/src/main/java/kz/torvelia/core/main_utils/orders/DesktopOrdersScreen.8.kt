/*
 * Builds localized order messages by filling placeholders in OptioStrings text, and adds trimmed,
 * deduplicated detail to the order's sync-rejection message.
 */
package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OfflineSyncItem

internal fun OfflineSyncItem.buildOrderSyncFailureMessage(orderId: String): String {
    // Blank parts are dropped and repeats merged, so if userMessage and lastError are both
    // "Timeout", detail is just "Timeout".
    val detail = listOf(userMessage, actionHint, lastError)
        .map(String::trim)
        .filter(String::isNotBlank)
        .distinct()
        .joinToString(" ")
    val base = orderMessage(OptioStringKey.OrderSyncRejectedMessage, orderId)

    // With no detail, the base is returned without a trailing space.
    return if (detail.isBlank()) base else "$base $detail"
}

internal fun orderMessage(key: OptioStringKey, orderId: String): String =
    OptioStrings.t(key).replace("{id}", orderId)

// Replaces each "{name}" placeholder in the localized text with its paired value.
internal fun orderText(key: OptioStringKey, vararg values: Pair<String, String>): String =
    values.fold(OptioStrings.t(key)) { message, (token, value) ->
        message.replace("{$token}", value)
    }
