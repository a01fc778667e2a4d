/*
 * Holds one route stop as a kotlinx.serialization record: visit and route ids, order within the
 * route, customer contact and location, debt and credit figures, order, checklist and photo state,
 * sync status, warnings and an optional nested visit.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding needs only visitId, routeId, sequence and status; absent fields take defaults, so
 * checklistCompleted becomes true but photoCompleted false.
 */
@Serializable
data class OperationRouteStopDto(
    val visitId: String,
    val routeId: String,
    val sequence: Int,
    val customerId: String = "",
    val customerName: String = "",
    val customerPhone: String = "",
    val address: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val coordinatesAvailable: Boolean = false,
    val plannedTime: String = "",
    val status: String,
    val distanceMeters: Double? = null,
    val currentDebt: Long = 0,
    val overdueDebt: Long = 0,
    val creditLimit: Long = 0,
    val creditLimitExceeded: Boolean = false,
    val lastOrderDate: String = "",
    val lastVisitDate: String = "",
    val orderCreated: Boolean = false,
    val orderAmount: Long = 0,
    val checklistRequired: Boolean = false,
    val checklistCompleted: Boolean = true,
    val photoRequired: Boolean = false,
    val photoCompleted: Boolean = false,
    val skipReason: String = "",
    val syncStatus: String = "sent",
    val warnings: List<String> = emptyList(),
    val visit: OperationVisitDto? = null,
)
