/*
 * Serializable record of one user's role and the branch, warehouse, outlet and delivery IDs that
 * scope their operation access.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, absent list fields become empty lists and an absent scopeStatus becomes "GLOBAL".
 */
@Serializable
data class OperationSecurityBranchPermissionDto(
    val userId: String,
    val userName: String,
    val role: String,
    val branchIds: List<String> = emptyList(),
    val warehouseIds: List<String> = emptyList(),
    val assignedOutletIds: List<String> = emptyList(),
    val assignedDeliveryIds: List<String> = emptyList(),
    val scopeStatus: String = "GLOBAL",
)
