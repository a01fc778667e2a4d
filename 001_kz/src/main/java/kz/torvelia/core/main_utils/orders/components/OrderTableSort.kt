/*
 * Holds the sorted column and direction for an order table.
 */
package kz.torvelia.core.main_utils.orders.components

internal data class OrderTableSort(
    val columnId: String,
    val ascending: Boolean
) {
    /**
     * Same column toggles direction; any other column restarts ascending.
     */
    fun next(columnId: String): OrderTableSort {
        return if (this.columnId == columnId) {
            copy(ascending = !ascending)
        } else {
            OrderTableSort(columnId = columnId, ascending = true)
        }
    }
}
