/*
 * Serializable result of applying a delivery rebalance: applied and skipped move counts and ids,
 * affected couriers, follow-up actions and a timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only generatedAt has no default, so every constructor call and decoded input must supply it.
 */
@Serializable
data class OperationApplyDeliveryRebalanceResultDto(
    val status: String = "APPLIED",
    val appliedMoveCount: Int = 0,
    val skippedMoveCount: Int = 0,
    val appliedDeliveryIds: List<String> = emptyList(),
    val skippedDeliveryIds: List<String> = emptyList(),
    val updatedCourierUserIds: List<String> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
