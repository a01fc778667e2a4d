/*
 * Holds one status change, from fromStatus to toStatus, with a title, a permission hint and flags.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Because of the defaults, serialized input may leave out the two flags and documentTypes.
 */
@Serializable
data class OperationMovementApprovalTransitionDto(
    val fromStatus: String,
    val toStatus: String,
    val title: String,
    val permissionHint: String,
    val requiresComment: Boolean = false,
    val affectsStock: Boolean = false,
    val documentTypes: List<String> = emptyList(),
)
