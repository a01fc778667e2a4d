/*
 * Holds one immutable snapshot of orders state: orders, available custom fields, a creation flag
 * and search text, all defaulting to empty or false.
 */
package kz.torvelia.core.utils.model

data class OrdersUIState(
    val orders: List<LocalOrder> = emptyList(),
    val availableCustomFields: List<CustomField> = emptyList(),
    val isCreatingNewOrder: Boolean = false,
    val searchQuery: String = ""
)
