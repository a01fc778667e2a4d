/*
 * Serializable order totals of an intelligence report's period: orders, their lines and the
 * turnover as a tenge metric.
 */
package kz.torvelia.core.intelligence

import kotlinx.serialization.Serializable

@Serializable
data class IntelligenceTotals(
    val ordersCount: Int = 0,
    val orderItemsCount: Int = 0,
    val revenue: InsightMetric = InsightMetric("Оборот", 0.0, InsightUnit.TENGE),
)
