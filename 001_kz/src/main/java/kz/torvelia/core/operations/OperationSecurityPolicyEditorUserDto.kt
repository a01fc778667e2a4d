/*
 * Carries one user's row for a security policy editor as a kotlinx-serializable value, holding
 * identity, role, permissions and the ids that scope the user.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When a field is absent on decode, its default is used: an empty position, empty lists, GLOBAL
 * scope and editable true.
 */
@Serializable
data class OperationSecurityPolicyEditorUserDto(
    val userId: String,
    val userName: String,
    val role: String,
    val position: String = "",
    val permissions: List<String> = emptyList(),
    val branchIds: List<String> = emptyList(),
    val warehouseIds: List<String> = emptyList(),
    val assignedOutletIds: List<String> = emptyList(),
    val assignedDeliveryIds: List<String> = emptyList(),
    val scopeStatus: String = "GLOBAL",
    val editable: Boolean = true,
)
