/*
 * Per-branch totals for an organization: counts as Int, stock units as Double, and stock value in
 * whole tenge.
 */
package kz.torvelia.core.main_utils.organization

internal data class OrganizationBranchSummary(
    val organizationId: String,
    val branchId: String,
    val employees: Int,
    val warehouses: Int,
    val products: Int,
    val stockUnits: Double,
    val movementDocuments: Int,
    val stockValueTenge: Long
)
