/*
 * Holds the input for registering an employee as a serializable data class, with account, role,
 * branch, location and status fields plus scoped role assignments.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only fullName, phone and role lack defaults, so decoding fails without them; other absent fields
 * become empty values, null coordinates or ACTIVE statuses.
 */
@Serializable
data class OperationRegisterEmployeeRequest(
    val organizationId: String = "",
    val fullName: String,
    val phone: String,
    val email: String = "",
    val password: String = "",
    val role: String,
    val position: String = "",
    val permissions: List<String> = emptyList(),
    val isActive: Boolean = true,
    val branchId: String = "",
    val branchIds: List<String> = emptyList(),
    val departmentId: String = "",
    val address: String = "",
    val mapUrl: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val employeeProfileStatus: String = "ACTIVE",
    val userAccountStatus: String = "ACTIVE",
    val scopedRoles: List<OperationScopedRoleAssignmentRequest> = emptyList()
)
