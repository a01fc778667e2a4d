/*
 * Serializable record pairing one employee's id and name with their aggregated analytics totals.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsEmployeeKpi(
    val id: String,
    val name: String,
    val totals: AdvancedAnalyticsTotals
)
