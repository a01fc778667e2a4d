/*
 * Serializable delivery counts, all defaulting to zero, plus per-route rows that default to an
 * empty list.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDashboardDeliveryAnalyticsDto(
    val routesToday: Int = 0,
    val completedStops: Int = 0,
    val overdueStops: Int = 0,
    val routeRows: List<OperationDashboardAnalyticsRowDto> = emptyList()
)
