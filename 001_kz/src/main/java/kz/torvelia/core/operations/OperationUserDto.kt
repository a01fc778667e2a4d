/*
 * Carries one organization user as a serializable value, combining identity, contact and location
 * details, branch, warehouse, outlet and delivery assignments, scoped roles and account statuses.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, organizationId, kind, role, fullName, phone or createdAt is absent,
 * since only these lack defaults; other missing fields become empty strings or lists, null
 * coordinates, false, true, or the fixed status and language values.
 */
@Serializable
data class OperationUserDto(
    val id: String,
    val organizationId: String,
    val kind: String,
    val role: String,
    val position: String = "",
    val permissions: List<String> = emptyList(),
    val isActive: Boolean = true,
    val branchId: String = "",
    val branchName: String = "",
    val departmentId: String = "",
    val departmentName: String = "",
    val fullName: String,
    val phone: String,
    val email: String = "",
    val address: String = "",
    val mapUrl: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val avatarId: String = "",
    val avatarUrl: String = "",
    val birthDate: String = "",
    val preferredLanguage: String = "RU",
    val createdAt: Long,
    val lastLoginAt: Long? = null,
    val branchIds: List<String> = emptyList(),
    val warehouseIds: List<String> = emptyList(),
    val assignedOutletIds: List<String> = emptyList(),
    val assignedDeliveryIds: List<String> = emptyList(),
    val employeeProfileId: String = "",
    val employeeProfileStatus: String = "ACTIVE",
    val userAccountId: String = "",
    val userAccountStatus: String = "ACTIVE",
    val scopedRoles: List<OperationScopedRoleAssignmentDto> = emptyList(),
    val passwordResetAllowed: Boolean = false,
)
