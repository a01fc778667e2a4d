/*
 * A serializable per-employee route summary holding visit counts (planned, started, done,
 * skipped), sales plan and actual amounts in tenge, and the employee's visits.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, the fields without defaults (employeeUserId, employeeName, planCount, factCount,
 * skippedCount, orderedTenge) must be present; any other field that is missing becomes zero or an
 * empty visit list.
 */
@Serializable
data class OperationEmployeeRouteSummaryDto(
    val employeeUserId: String,
    val employeeName: String,
    val planCount: Int,
    val startedCount: Int = 0,
    val factCount: Int,
    val skippedCount: Int,
    val photoCount: Int = 0,
    val orderedTenge: Long,
    val salesPlanTenge: Long = 0,
    val salesFactTenge: Long = 0,
    val salesPlanCompletionPercent: Double = 0.0,
    val plannedSkuCount: Int = 0,
    val plannedCustomerCount: Int = 0,
    val mapPointCount: Int = 0,
    val overdueVisitCount: Int = 0,
    val orderCount: Int = 0,
    val returnPickupCount: Int = 0,
    val offlineReadyCount: Int = 0,
    val promoExecutionCount: Int = 0,
    val visits: List<OperationVisitDto> = emptyList()
)
