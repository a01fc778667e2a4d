/*
 * Carries a flat set of plan-versus-fact counters and totals as plain values, holding no logic and
 * needing no call order.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default of zero, so kotlinx.serialization decodes an input missing any key
 * and fills it with zero.
 */
@Serializable
data class OperationSupervisorRoutePlanFactSummaryDto(
    val employeesPlanned: Int = 0,
    val employeesStarted: Int = 0,
    val employeesNotStarted: Int = 0,
    val employeesActive: Int = 0,
    val employeesOffline: Int = 0,
    val employeesCompleted: Int = 0,
    val plannedVisits: Int = 0,
    val completedVisits: Int = 0,
    val skippedVisits: Int = 0,
    val orders: Int = 0,
    val orderAmount: Long = 0,
    val conversionPercent: Double = 0.0,
    val pendingSync: Int = 0,
    val syncFailures: Int = 0,
)
