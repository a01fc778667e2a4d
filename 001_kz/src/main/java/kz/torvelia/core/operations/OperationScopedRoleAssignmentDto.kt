/*
 * Serializable record of one role granted within an operation, tied to a branch and warehouse.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only roleKey is required when decoding; omitted fields become empty strings, and isActive
 * becomes true.
 */
@Serializable
data class OperationScopedRoleAssignmentDto(
    val roleId: String = "",
    val roleKey: String,
    val roleTitle: String = "",
    val branchId: String = "",
    val warehouseId: String = "",
    val isActive: Boolean = true
)
