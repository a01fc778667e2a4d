/*
 * Serializable revenue figure for one date; grossProfit, unlike revenue, may be null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsRevenueDay(
    val date: String,
    val revenue: Long,
    val grossProfit: Long?,
)
