/*
 * Holds aggregate workload figures over a set of courier routes: totals, averages, overload and
 * free counts, and the routes marked as problems.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto

private data class CourierWorkloadSummary(
    val routeCount: Int,
    val totalPoints: Int,
    val averagePoints: Int,
    val overloadedCount: Int,
    val freeCount: Int,
    val problemRoutes: List<OperationEmployeeRouteSummaryDto>
)
