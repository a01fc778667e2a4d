/*
 * Serializable snapshot of a movement approval policy: document types, transitions, role gates and
 * next actions, plus a generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only generatedAt is required; omitted fields decode as READY and empty lists.
 */
@Serializable
data class OperationMovementApprovalPolicyDto(
    val status: String = "READY",
    val documentTypes: List<String> = emptyList(),
    val transitions: List<OperationMovementApprovalTransitionDto> = emptyList(),
    val roleGates: List<OperationMovementApprovalRoleGateDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
