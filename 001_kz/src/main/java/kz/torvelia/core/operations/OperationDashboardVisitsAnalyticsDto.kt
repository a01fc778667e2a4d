/*
 * Serializable visit counts (planned, completed, skipped, geofence issues), each defaulting to
 * zero when absent.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDashboardVisitsAnalyticsDto(
    val planned: Int = 0,
    val completed: Int = 0,
    val skipped: Int = 0,
    val geofenceIssues: Int = 0
)
