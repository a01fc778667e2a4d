/*
 * Holds a snapshot of delivery workload: an overall status, aggregate counts, per-row details and
 * suggested next actions, which default to an empty "READY" state.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only generatedAt has no default, so every constructor call and every decoded payload must supply
 * it; decoding input that lacks it throws MissingFieldException.
 */
@Serializable
data class OperationDeliveryWorkloadSummaryDto(
    val status: String = "READY",
    val courierCount: Int = 0,
    val assignedDeliveryCount: Int = 0,
    val openDeliveryCount: Int = 0,
    val deliveredCount: Int = 0,
    val cancelledCount: Int = 0,
    val overloadedCourierCount: Int = 0,
    val unassignedDeliveryCount: Int = 0,
    val rows: List<OperationDeliveryWorkloadRowDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
