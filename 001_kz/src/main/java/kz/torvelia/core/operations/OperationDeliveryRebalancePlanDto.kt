/*
 * Holds a delivery rebalance plan as a serializable value: statuses, counts, suggested moves and
 * next actions, stamped with a generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only generatedAt lacks a default, so decoding needs just that field; omitted ones become READY,
 * zero or empty.
 */
@Serializable
data class OperationDeliveryRebalancePlanDto(
    val status: String = "READY",
    val sourceWorkloadStatus: String = "READY",
    val suggestedMoveCount: Int = 0,
    val overloadedCourierCount: Int = 0,
    val unassignedDeliveryCount: Int = 0,
    val suggestions: List<OperationDeliveryRebalanceSuggestionDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
