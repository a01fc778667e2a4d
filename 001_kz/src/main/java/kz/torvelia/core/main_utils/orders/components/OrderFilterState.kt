/*
 * Holds the order list filter selections, where the "Все" string marks an unset text filter.
 */
package kz.torvelia.core.main_utils.orders.components

data class OrderFilterState(
    val status: String = "Все",
    val period: OrderPeriodFilter = OrderPeriodFilter.ALL,
    val paymentType: String = "Все",
    val manager: String = "Все",
    val withLinesOnly: Boolean = false,
) {
    /**
     * Set once at construction, which is safe here because every field is a val.
     */
    val hasActiveFilters: Boolean = status != "Все" ||
        period != OrderPeriodFilter.ALL ||
        paymentType != "Все" ||
        manager != "Все" ||
        withLinesOnly
}
