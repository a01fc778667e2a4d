/*
 * Bundles an organization with its branches, departments, employees, warehouses, tariff, balance,
 * integrations and limits into one serializable profile.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When balanceTenge is absent it copies organization.balanceTenge, tariffName falls back to
 * "Demo", and lists and limits start empty.
 */
@Serializable
data class OperationCompanyProfileDto(
    val organization: OperationOrganizationDto,
    val branches: List<OperationBranchDto> = emptyList(),
    val departments: List<OperationDepartmentDto> = emptyList(),
    val employees: List<OperationUserDto> = emptyList(),
    val warehouses: List<OperationWarehouseDto> = emptyList(),
    val tariffName: String = "Demo",
    val balanceTenge: Long = organization.balanceTenge,
    val activeIntegrations: List<String> = emptyList(),
    val limits: Map<String, Int> = emptyMap(),
)
