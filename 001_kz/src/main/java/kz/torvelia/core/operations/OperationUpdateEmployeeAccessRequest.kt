/*
 * Holds the serializable request for updating an employee's role, position, permissions, active
 * flag, statuses and assigned branch, warehouse, outlet, delivery and scoped-role lists.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only role has no default, so it is the one required field when decoding; the nullable lists
 * default to null, which stays distinct from an empty list.
 */
@Serializable
data class OperationUpdateEmployeeAccessRequest(
    val role: String,
    val position: String = "",
    val permissions: List<String> = emptyList(),
    val isActive: Boolean = true,
    val branchId: String = "",
    val departmentId: String = "",
    val branchIds: List<String>? = null,
    val warehouseIds: List<String>? = null,
    val assignedOutletIds: List<String>? = null,
    val assignedDeliveryIds: List<String>? = null,
    val employeeProfileStatus: String? = null,
    val userAccountStatus: String? = null,
    val scopedRoles: List<OperationScopedRoleAssignmentRequest>? = null,
)
