/*
 * Serializable record of one route stop's visit outcome: status, sequence, skip reason, order
 * amount, checklist and photo flags, geofence violation, sync status and warnings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only visitId is required; a field missing from decoded input takes its default, so an absent
 * checklistCompleted reads as true and an absent syncStatus as "sent".
 */
@Serializable
data class OperationSupervisorRoutePlanFactStopDto(
    val visitId: String,
    val customerId: String = "",
    val customerName: String = "",
    val status: String = "",
    val sequence: Int = 0,
    val skipReason: String = "",
    val orderAmount: Long = 0L,
    val checklistRequired: Boolean = false,
    val checklistCompleted: Boolean = true,
    val photoRequired: Boolean = false,
    val photoCompleted: Boolean = false,
    val geofenceViolation: Boolean = false,
    val syncStatus: String = "sent",
    val warnings: List<String> = emptyList()
)
