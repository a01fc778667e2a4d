/*
 * Holds four order counters and a list of rows for a dashboard, serialized with
 * kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from decoded input become zero or an empty list.
 */
@Serializable
data class OperationDashboardOrdersAnalyticsDto(
    val activeToday: Int = 0,
    val totalToday: Int = 0,
    val toShip: Int = 0,
    val returnsToday: Int = 0,
    val toShipRows: List<OperationDashboardAnalyticsRowDto> = emptyList()
)
