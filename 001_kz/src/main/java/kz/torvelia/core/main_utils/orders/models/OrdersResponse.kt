/*
 * Bundles a list of column definitions with a list of orders into one value.
 */
package kz.torvelia.core.main_utils.orders.models

data class OrdersResponse(
    val columns: List<ColumnDef>,
    val orders: List<Order>,
)
