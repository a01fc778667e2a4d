/*
 * Text helpers of the order dialogs: filling {name} placeholders of an already localized text and
 * the label of a cart category option.
 */
package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.i18n.OptioStrings

internal fun orderFormat(text: String, vararg values: Pair<String, String>): String =
    values.fold(text) { message, (token, value) -> message.replace("{$token}", value) }

internal fun orderCategoryLabel(option: OrderCategoryOption): String = OptioStrings.t(option.labelKey)
