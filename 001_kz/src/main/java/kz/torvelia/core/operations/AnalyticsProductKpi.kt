package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

// Product-level KPIs (ABC/XYZ analysis, dead stock).
@Serializable
data class AnalyticsProductKpi(
    val id: String,
    val name: String,
    val category: String,
    val revenue: Long,
    val grossProfit: Long?,
    val abc: String?,
    val xyz: String?,
    val stockOnHand: Double?,
    val turnover: Double?,
    val deadStock: Boolean?,
    val lastSaleDate: String?
)
