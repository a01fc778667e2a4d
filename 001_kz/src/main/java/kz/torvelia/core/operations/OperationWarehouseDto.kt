package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Serializable warehouse record: id, organizationId, name and createdAt must be present, while
 * missing address, branch and flag fields take their defaults.
 */
@Serializable
data class OperationWarehouseDto(
    val id: String,
    val organizationId: String,
    val name: String,
    val address: String = "",
    val branchId: String = "",
    val branchName: String = "",
    val isDefault: Boolean = false,
    val isActive: Boolean = true,
    val createdAt: Long,
)
