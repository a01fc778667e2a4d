/*
 * Serializable record of one employee's route on one date, with its summary, sync state, stops and
 * an optional readiness summary.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields that have default values may be absent from decoded input and then take those defaults.
 */
@Serializable
data class OperationRouteDayDto(
    val date: String,
    val employeeId: String,
    val employeeName: String,
    val branchId: String = "",
    val branchName: String = "",
    val routeId: String,
    val status: String,
    val summary: OperationRouteDaySummaryDto,
    val sync: OperationRouteDaySyncSummaryDto = OperationRouteDaySyncSummaryDto(),
    val stops: List<OperationRouteStopDto> = emptyList(),
    val readiness: OperationRouteReadinessSummaryDto? = null
)
