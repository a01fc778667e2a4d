/*
 * Holds one employee's route day as a single serializable record, combining visit counts, order
 * totals, progress and sync health with text warnings and next actions.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, only date, employeeId, employeeName, routeId and status are required; any other
 * missing field takes its default: zero counts, empty strings and lists, or a null last sync time.
 */
@Serializable
data class OperationRouteDaySummaryDto(
    val date: String,
    val employeeId: String,
    val employeeName: String,
    val branchId: String = "",
    val branchName: String = "",
    val routeId: String,
    val status: String,
    val plannedVisits: Int = 0,
    val completedVisits: Int = 0,
    val skippedVisits: Int = 0,
    val activeVisitId: String = "",
    val ordersCreated: Int = 0,
    val orderTotal: Long = 0,
    val visitedCustomers: Int = 0,
    val routeProgressPercent: Double = 0.0,
    val offlineOperations: Int = 0,
    val syncFailures: Int = 0,
    val lastSuccessfulSyncAt: Long? = null,
    val warnings: List<String> = emptyList(),
    val nextActions: List<String> = emptyList(),
)
