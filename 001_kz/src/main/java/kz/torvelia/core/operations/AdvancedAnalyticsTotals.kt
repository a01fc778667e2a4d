/*
 * Holds one serializable set of analytics totals, where revenue, profit, averages and conversion
 * may be absent but counts always exist.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization encode and decode these totals, with nullable fields carried as null.
 */
@Serializable
data class AdvancedAnalyticsTotals(
    val revenue: Long?,
    val grossProfit: Long?,
    val returnedRevenue: Long?,
    val orderCount: Int,
    val orderedAmount: Long,
    val averageOrder: Long?,
    val plannedVisits: Int,
    val completedVisits: Int,
    val convertedVisits: Int,
    val conversionPercent: Double?
)
