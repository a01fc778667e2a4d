/*
 * Serializable record of one branch: identity, location, default warehouse, active flag and counts
 * of its departments, warehouses, employees and counterparties.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaults let serialized input omit every field except branchId and branchName.
 */
@Serializable
data class OperationOrganizationHierarchyBranchDto(
    val branchId: String,
    val branchName: String,
    val city: String = "",
    val address: String = "",
    val defaultWarehouseId: String = "",
    val defaultWarehouseName: String = "",
    val isActive: Boolean = true,
    val departmentCount: Int = 0,
    val warehouseCount: Int = 0,
    val employeeCount: Int = 0,
    val counterpartyCount: Int = 0
)
