package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.i18n.OptioStringKey

/**
 * Pairs a raw category value with the key of its label.
 */
internal data class OrderCategoryOption(
    val rawValue: String,
    val labelKey: OptioStringKey
)
