/*
 * Date-range filter options for orders; days is the span, null meaning no limit.
 */
package kz.torvelia.core.main_utils.orders.components

enum class OrderPeriodFilter(
    val title: String,
    val days: Long?
) {
    ALL("Все даты", null),
    TODAY("Сегодня", 0L),
    WEEK("7 дней", 7L),
    MONTH("30 дней", 30L)
}
