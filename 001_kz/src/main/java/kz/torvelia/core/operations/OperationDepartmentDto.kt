package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Branch, manager, count and isActive fields have defaults, so decoding accepts input that omits
 * them, while id, organizationId, name and createdAt must be present.
 */
@Serializable
data class OperationDepartmentDto(
    val id: String,
    val organizationId: String,
    val branchId: String = "",
    val branchName: String = "",
    val name: String,
    val managerUserId: String = "",
    val managerName: String = "",
    val employeeCount: Int = 0,
    val isActive: Boolean = true,
    val createdAt: Long,
)
