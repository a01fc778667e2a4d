package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.utils.model.LocalOrder

/**
 * Holds parsed orders with error messages, which default to an empty list.
 */
data class OrderCsvParseResult(
    val orders: List<LocalOrder>,
    val errors: List<String> = emptyList()
)
