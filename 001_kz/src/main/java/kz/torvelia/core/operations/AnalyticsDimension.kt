/*
 * Serializable id-and-name row with Long revenue; grossProfit may be null, unlike revenue.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsDimension(
    val id: String,
    val name: String,
    val revenue: Long,
    val grossProfit: Long?,
)
