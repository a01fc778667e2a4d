/*
 * Carries team dashboard analytics: a top name, a planned-stop total, and separate salesperson and
 * forwarder row lists.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization lets these keys be missing when decoding.
 */
@Serializable
data class OperationDashboardTeamAnalyticsDto(
    val topSalespersonName: String = "",
    val totalPlannedStops: Int = 0,
    val salespersonRows: List<OperationDashboardAnalyticsRowDto> = emptyList(),
    val forwarderRows: List<OperationDashboardAnalyticsRowDto> = emptyList(),
)
