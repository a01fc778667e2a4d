/*
 * Holds a serializable snapshot of hierarchy totals, unassigned counts, per-branch entries and a
 * generation time; it has no behaviour of its own.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only status and generatedAt lack defaults, so decoding requires them; absent counts become zero
 * and an absent branches list becomes empty.
 */
@Serializable
data class OperationOrganizationHierarchySummaryDto(
    val status: String,
    val totalBranches: Int = 0,
    val activeBranches: Int = 0,
    val totalDepartments: Int = 0,
    val totalWarehouses: Int = 0,
    val totalEmployees: Int = 0,
    val totalCounterparties: Int = 0,
    val unassignedDepartmentCount: Int = 0,
    val unassignedWarehouseCount: Int = 0,
    val unassignedEmployeeCount: Int = 0,
    val unassignedCounterpartyCount: Int = 0,
    val branches: List<OperationOrganizationHierarchyBranchDto> = emptyList(),
    val generatedAt: Long
)
