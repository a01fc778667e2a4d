/*
 * One stock forecast row per product, with a days-left label derived from sales and remaining
 * days.
 */
package kz.torvelia.core.main_utils.reports

internal data class ForecastReportRow(
    val productName: String,
    val currentStock: Double,
    val averageDailySales: Double,
    val daysLeft: Double,
    val suggestedOrderQuantity: Double,
    val forecast30DaysTenge: Long,
) {
    /**
     * The no-sales case is checked first, so zero sales shows that text even when daysLeft is
     * huge.
     */
    val daysLeftLabel: String = when {
        averageDailySales <= 0.0 -> readyReportText("нет продаж")
        daysLeft >= 999 -> readyReportText("999+ дн")
        else -> readyReportText("{value} дн", "value" to formatQuantity(daysLeft))
    }
}
