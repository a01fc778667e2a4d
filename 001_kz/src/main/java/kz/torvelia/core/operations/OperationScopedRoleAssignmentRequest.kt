package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Операционная роль, привязанная к отделению / складу. */
@Serializable
data class OperationScopedRoleAssignmentRequest(
    val roleId: String = "",
    val roleKey: String = "",
    val branchId: String = "",
    val warehouseId: String = "",
    val isActive: Boolean = true
)
