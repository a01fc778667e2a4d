/*
 * Serializable record of a role's allowed and blocked action names, plus notes.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Lists default to empty, so input giving only role still decodes.
 */
@Serializable
data class OperationMovementApprovalRoleGateDto(
    val role: String,
    val allowedActions: List<String> = emptyList(),
    val blockedActions: List<String> = emptyList(),
    val notes: List<String> = emptyList()
)
