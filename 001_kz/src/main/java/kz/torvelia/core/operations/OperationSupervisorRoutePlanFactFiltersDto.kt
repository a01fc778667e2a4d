/*
 * Holds string filters and a problems-only flag as one serializable value object.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty string or false, so decoding accepts input that omits any of
 * them.
 */
@Serializable
data class OperationSupervisorRoutePlanFactFiltersDto(
    val date: String = "",
    val branchId: String = "",
    val teamId: String = "",
    val employeeUserId: String = "",
    val routeStatus: String = "",
    val problemsOnly: Boolean = false,
)
