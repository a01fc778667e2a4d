/*
 * Carries one employee's row of a supervisor route plan-versus-fact view as a
 * kotlinx.serialization data class: visit counts, last GPS fix, orders and amount, sync counters,
 * warnings and per-stop details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only employeeUserId, employeeName and routeStatus must be present when decoding; every other
 * field falls back to its default, so the nullable time and coordinate fields stay null when
 * absent.
 */
@Serializable
data class OperationSupervisorRoutePlanFactEmployeeRowDto(
    val employeeUserId: String,
    val employeeName: String,
    val branchId: String = "",
    val branchName: String = "",
    val teamId: String = "",
    val teamName: String = "",
    val routeStatus: String,
    val plannedVisits: Int = 0,
    val completedVisits: Int = 0,
    val skippedVisits: Int = 0,
    val activeCustomer: String = "",
    val activeVisitStartedAt: Long? = null,
    val lastGpsAt: Long? = null,
    val lastLatitude: Double? = null,
    val lastLongitude: Double? = null,
    val orders: Int = 0,
    val amount: Long = 0L,
    val conversionPercent: Double = 0.0,
    val pendingSync: Int = 0,
    val syncFailures: Int = 0,
    val warnings: List<String> = emptyList(),
    val stops: List<OperationSupervisorRoutePlanFactStopDto> = emptyList()
)
